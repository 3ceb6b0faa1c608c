package app.calrovia;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import backend.HttpBackend;
import backend.HttpResponse;

import base.ContextBuilder;

import com.google.firebase.messaging.CursorFunction;
import com.google.firebase.messaging.Holder;
import com.google.firebase.messaging.PendingRequest;
import com.google.firebase.messaging.RegistrationCall;
import com.google.firebase.messaging.WakeLocks;

import components.Factory;
import components.Registry;

import destination.Destination;

import encoders.EncodingException;

import installations.IdStoreImpl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import json.JsonEncoderConfig;
import json.JsonObjectWriter;

import metrics.ClientMetrics;
import metrics.DropReason;

import model.BatchRequest;
import model.ResponseParser;
import model.UploadJob;

import priority.Priorities;

import store.SqlEventStore;

import sync.LockedAction;

import tasks.CompletionListener;
import tasks.ExecutionFailure;
import tasks.Operation;
import tasks.OperationImpl;
import tasks.ResultMapper;
import tasks.SuccessListener;

import util.Utils;

// Общий обработчик: что делают методы, определяется полем kind, payload — их объект.
public final class TransportTask implements SuccessListener, Factory, CompletionListener, ResultMapper, LockedAction {
    /**
     * Picks the branch in each method. Payload must have the type that branch casts to, or a
     * ClassCastException is thrown.
     */
    public final int kind;
    public final Object payload;

    public TransportTask(int kind, Object payload) {
        this.kind = kind; this.payload = payload;
    }

    @Override
    public void onSuccess(Object token) {
        // Used only with a MainActivity payload, and the token must be a String.
        MainActivity.forwardPushToken((MainActivity) payload, (String) token);
    }

    @Override
    public Object then(Operation done) throws Throwable {
        // kind 2: a failure whose message contains FID_ALREADY_USED deletes the persisted id file
        // and fetches once more. Every other outcome is returned unchanged.
        if (kind == 2) {
            Registry registry = (Registry) payload;
            // Throws NullPointerException early when payload is null.
            registry.getClass();
            if (!done.isSuccessful()) {
                Throwable e = done.getError();
                if (e != null && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("FID_ALREADY_USED:")) {
                    Log.w("FirebaseMessaging", "FID_ALREADY_USED Detected. Retrying with FID cache clearing!");
                    ((IdStoreImpl) registry.idStore).persisted.getFile().delete();
                    // One retry only: this new operation is returned even if it fails too.
                    done = registry.fetchId();
                }
            }
            return done;
        }
        ((RegistrationCall) payload).getClass();
        OperationImpl task = (OperationImpl) done;
        Object result;
        synchronized (task.lock) {
            if (!task.complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (task.canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            // An IOException is rethrown as is so its message survives. Other errors are wrapped
            // in ExecutionFailure.
            if (task.error instanceof IOException) {
                throw (IOException) task.error;
            }
            Exception error = task.error;
            if (error != null) {
                throw new ExecutionFailure(error);
            }
            result = task.result;
        }
        Bundle bundle = (Bundle) result;
        // A null bundle and one with no known keys both end as SERVICE_NOT_AVAILABLE.
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // registration_id wins, then unregistered. error is read only when both are missing, with
        // RST reported as INSTANCE_ID_RESET.
        String value = bundle.getString("registration_id");
        if (value == null) {
            value = bundle.getString("unregistered");
            if (value == null) {
                String error = bundle.getString("error");
                if ("RST".equals(error)) {
                    throw new IOException("INSTANCE_ID_RESET");
                }
                if (error != null) {
                    throw new IOException(error);
                }
                Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return value;
    }

    @Override
    public Object create(Registry wrapped) {
        // Ignores the registry and hands out the same payload instance every time.
        return payload;
    }

    @Override
    public void onComplete(Operation done) {
        // Any kind other than 5 or 4 treats payload as a ScheduledFuture and cancels it without
        // interrupting a running task.
        if (kind == 5) { ((PendingRequest) payload).operation.setResult(null); return; }
        if (kind == 4) { WakeLocks.release((Intent) payload); return; }
        ((ScheduledFuture) payload).cancel(false);
    }

    @Override
    public Object execute() {
        // kind 8: reads all rows of log_event_dropped in one transaction. Nothing is deleted here.
        if (kind == 8) {
            SqlEventStore store = (SqlEventStore) payload;
            Holder metrics = new Holder();
            metrics.d = new ArrayList();
            metrics.b = "";
            HashMap<String, Map<DropReason, Long>> dropped = new HashMap<>();
            SQLiteDatabase db = store.getDb();
            db.beginTransaction();
            try {
                ClientMetrics result = (ClientMetrics) SqlEventStore.tryWithCursor(db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new CursorFunction(store, dropped, metrics, 5));
                db.setTransactionSuccessful();
                return result;
            } finally {
                db.endTransaction();
            }
        }
        // kind 9: counts old events per transport as MESSAGE_TOO_OLD, then deletes them in the
        // same transaction so counts match deletions. Example: time 100000 and maxAgeMillis 60000
        // give cutoff 40000. Rows below 40000 go, and 40000 itself stays.
        if (kind == 9) {
            SqlEventStore eventStore = (SqlEventStore) payload;
            long cutoff = eventStore.clock.getTime() - eventStore.config.maxAgeMillis;
            SQLiteDatabase db = eventStore.getDb();
            db.beginTransaction();
            int deleted;
            try {
                String[] args = {String.valueOf(cutoff)};
                Cursor cursor = db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args);
                try {
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        String name = cursor.getString(1);
                        eventStore.recordDropped(count, DropReason.MESSAGE_TOO_OLD, name);
                    }
                } finally {
                    cursor.close();
                }
                // Uses the same cutoff arguments as the count query, so exactly the counted rows
                // are removed.
                deleted = db.delete("events", "timestamp_ms < ?", args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return deleted;
        }
        // kind 10: clears dropped counts and stamps the upload time in one transaction, so a
        // failure leaves both unchanged.
        if (kind == 10) {
            SqlEventStore store = (SqlEventStore) ((UploadJob) payload).store;
            SQLiteDatabase db = store.getDb();
            db.beginTransaction();
            try {
                db.compileStatement("DELETE FROM log_event_dropped").execute();
                db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()).execute();
                db.setTransactionSuccessful();
                return null;
            } finally {
                db.endTransaction();
            }
        }
        // Default kind: collect every transport context that still has events, then schedule each
        // one.
        Holder job = (Holder) payload;
        SQLiteDatabase db = ((SqlEventStore) job.c).getDb();
        db.beginTransaction();
        ArrayList<Destination> destinations;
        try {
            Cursor cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
            try {
                destinations = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ContextBuilder builder = Destination.builder();
                    builder.setName(cursor.getString(1));
                    builder.priority = Priorities.fromValue(cursor.getInt(2));
                    String extras = cursor.getString(3);
                    // Extras are stored as Base64 text. A null column stays null, not an empty
                    // array.
                    builder.extras = extras == null ? null : Base64.decode(extras, Base64.DEFAULT);
                    destinations.add(builder.build());
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Планирование — уже вне транзакции.
        for (Destination destination : destinations) {
            ((ContextBuilder) job.d).schedule(destination, 1, false);
        }
        return null;
    }

    /**
     * POSTs the batch as gzip JSON. An unreachable host gives 500 and an encode or write failure
     * gives 400. Redirects return their Location, and other non-200 codes only their status.
     */
    public HttpResponse sendRequest(Holder request) throws IOException {
        HttpBackend backend = (HttpBackend) payload;
        URL url = (URL) request.c;
        String tag = Utils.logTag("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) Log.i(tag, String.format("Making request to: %s", url));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30 s. The read timeout comes from the backend.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed. 301, 302 and 307 go back to the caller with the target URL.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/5.0.0 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String cookie = (String) request.b;
        if (cookie != null) connection.setRequestProperty("Cookie", "NID=".concat(cookie));
        String apiKey = (String) request.e;
        if (apiKey != null) connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        try {
            OutputStream outputStream = connection.getOutputStream();
            try {
                // Each stream is closed on error too. A close failure is attached as suppressed so
                // the first exception is kept.
                OutputStream gzip = new GZIPOutputStream(outputStream);
                try {
                    BatchRequest body = (BatchRequest) request.d;
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzip));
                    JsonEncoderConfig config = backend.encoder.config;
                    JsonObjectWriter jsonWriter = new JsonObjectWriter(bufferedWriter, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls);
                    jsonWriter.write(body);
                    jsonWriter.finish();
                    // Flushing moves buffered JSON into gzip before gzip.close writes the trailer.
                    // Without it the body is cut short.
                    jsonWriter.out.flush();
                } catch (Throwable error) {
                    try {
                        gzip.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                    throw error;
                }
                gzip.close();
            } catch (Throwable error) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }
                throw error;
            }
            if (outputStream != null) outputStream.close();
        } catch (ConnectException | UnknownHostException e) {
            Utils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L, null);
        } catch (EncodingException | IOException e) {
            Utils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new HttpResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L, null);
        }
        // Outside the try, so an IOException while reading the status goes to the caller.
        int responseCode = connection.getResponseCode();
        if (Log.isLoggable(tag, Log.INFO)) Log.i(tag, String.format("Status Code: %d", responseCode));
        Utils.logDebug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        Utils.logDebug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != 307) {
            if (responseCode != HttpURLConnection.HTTP_OK) return new HttpResponse(responseCode, null, 0L, null);
            InputStream inputStream = connection.getInputStream();
            HttpResponse response;
            try {
                // Decompress only when the server reports gzip. Otherwise read the body raw.
                InputStream bodyStream = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                try {
                    // Only a 200 reaches here, and its parsed waitMillis goes into the response.
                    long waitMillis = ResponseParser.parse(new BufferedReader(new InputStreamReader(bodyStream))).waitMillis;
                    String setCookie = connection.getHeaderField("Set-Cookie");
                    String nid = null;
                    if (setCookie != null) {
                        // The first NID pair wins, e.g. "NID=abc; Path=/" gives abc. The split
                        // limit of 2 keeps any '=' inside the value.
                        for (String pair : setCookie.split(";")) {
                            String[] split = pair.trim().split("=", 2);
                            if (split.length == 2 && split[0].equals("NID")) {
                                nid = split[1];
                                break;
                            }
                        }
                    }
                    response = new HttpResponse(responseCode, null, waitMillis, nid);
                } catch (Throwable error) {
                    if (bodyStream != null) {
                        try {
                            bodyStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    }
                    throw error;
                }
                if (bodyStream != null) bodyStream.close();
            } catch (Throwable error) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }
                throw error;
            }
            if (inputStream != null) inputStream.close();
            return response;
        }
        String location = connection.getHeaderField("Location");
        // Location must be absolute. A relative or missing one throws MalformedURLException to the
        // caller.
        return new HttpResponse(responseCode, new URL(location), 0L, null);
    }
}
