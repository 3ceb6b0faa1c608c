/*
 * Robolectric tests that run TransportTask kinds 8, 9, 10 and 0 against a real SqlEventStore and
 * check the rows left behind. The clock reads the field now, so a test moves time by assigning it,
 * and row() inserts raw rows without going through the store.
 */
package app.calrovia;

import static android.database.DatabaseUtils.longForQuery;
import static android.database.DatabaseUtils.queryNumEntries;
import static metrics.DropReason.MESSAGE_TOO_OLD;
import static metrics.DropReason.REASON_UNKNOWN;
import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import base.ContextBuilder;

import com.google.firebase.messaging.Holder;

import destination.Destination;

import java.util.Map;

import metrics.ClientMetrics;

import model.UploadJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import priority.Priorities;

import store.SqlEventStore;
import store.StoreConfig;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    private long now = 1000;
    /**
     * The lambda reads now on every call, not once; the maximum event age is 60000 ms.
     */
    private final SqlEventStore store = new SqlEventStore(RuntimeEnvironment.getApplication(), () -> now, new StoreConfig(60000));
    /**
     * Opening the database here runs onCreate while now is still 1000, so 1000 becomes the stored
     * last upload time.
     */
    private final SQLiteDatabase db = store.getDb();

    private void row(String table, Object... values) {
        // One placeholder per value: three values give "?, ?, ?".
        db.execSQL("INSERT INTO " + table + " VALUES (" + "?, ".repeat(values.length - 1) + "?)", values);
    }
    private long dropped(String source) {
        // Reads the MESSAGE_TOO_OLD counter only; longForQuery throws when that row is missing.
        return longForQuery(db, "SELECT events_dropped_count FROM log_event_dropped WHERE log_source = ? AND reason = ?",
                new String[]{source, String.valueOf(MESSAGE_TOO_OLD.ordinal())});
    }

    @Test public void metricsReadGroupsDropsBySourceAndReason() {
        row("log_event_dropped", "a", REASON_UNKNOWN.ordinal(), 3);
        row("log_event_dropped", "a", MESSAGE_TOO_OLD.ordinal(), 4);
        row("log_event_dropped", "b", MESSAGE_TOO_OLD.ordinal(), 5);
        now = 5000;
        // The window runs from the stored stamp 1000 to the moved clock at 5000.
        ClientMetrics m = (ClientMetrics) new TransportTask(8, store).execute();
        assertArrayEquals(new long[]{1000, 5000}, m.window);
        assertEquals(Map.of("a", Map.of(REASON_UNKNOWN, 3L, MESSAGE_TOO_OLD, 4L), "b", Map.of(MESSAGE_TOO_OLD, 5L)), m.dropped);
        assertEquals(3, queryNumEntries(db, "log_event_dropped"));
    }

    @Test public void cleanupDeletesOldEventsAndCountsThem() {
        // The cutoff is 100000 minus 60000, so 40000.
        now = 100000;
        row("transport_contexts", 1, "cct", 0, null);
        // SQLite assigns the null _id; three of these timestamps fall before 40000.
        row("events", null, 1, "a", 39999);
        row("events", null, 1, "a", 100);
        row("events", null, 1, "b", 20000);
        row("events", null, 1, "a", 40000);
        row("log_event_dropped", "a", MESSAGE_TOO_OLD.ordinal(), 7);
        // Three events are deleted; the one at exactly 40000 survives, so the cutoff itself is
        // kept.
        assertEquals(3, new TransportTask(9, store).execute());
        assertEquals(40000, longForQuery(db, "SELECT timestamp_ms FROM events", null));
        // Source a had 7 and lost two more events; b gets a new row holding 1.
        assertEquals(9, dropped("a"));
        assertEquals(1, dropped("b"));
    }

    @Test public void metricsResetClearsDropsAndStampsUpload() {
        row("log_event_dropped", "a", MESSAGE_TOO_OLD.ordinal(), 2);
        now = 777;
        // Kind 10 returns null after it clears the counters and stamps the current time.
        assertNull(new TransportTask(10, new UploadJob(store)).execute());
        assertEquals(0, queryNumEntries(db, "log_event_dropped"));
        assertEquals(777, longForQuery(db, "SELECT last_metrics_upload_ms FROM global_log_event_state", null));
    }

    @Test public void rescheduleQueuesEachContextWithEvents() {
        row("transport_contexts", 1, "cct", Priorities.HIGH.ordinal(), Base64.encodeToString(new byte[]{1, 2}, 0));
        row("transport_contexts", 2, "log", Priorities.DEFAULT.ordinal(), null);
        row("transport_contexts", 3, "idle", Priorities.LOW.ordinal(), null);
        row("events", null, 1, "a", 5);
        row("events", null, 1, "a", 6);
        row("events", null, 2, "b", 7);
        ContextBuilder scheduler = new ContextBuilder();
        Destination waiting = new Destination("log", Priorities.DEFAULT, null);
        scheduler.schedule(waiting, 4, false);
        Holder job = new Holder();
        // Holder fields for the default kind: c is the store, d the scheduler.
        job.c = store;
        job.d = scheduler;
        assertNull(new TransportTask(0, job).execute());
        // cct is new and gets attempt 1; log was already waiting and keeps 4, as schedule without
        // force does.
        assertEquals(Map.of(new Destination("cct", Priorities.HIGH, new byte[]{1, 2}), 1, waiting, 4), scheduler.scheduled);
    }
}
