/*
 * Keeps transport contexts, their queued events, per-source drop counters and the last metrics
 * upload time in one SQLite database at schema version 1. The injected Clock stamps the upload
 * time when the database is first created, and StoreConfig carries the event age limit for other
 * code to apply. recordDropped upserts the drop counters, so reports for one source and reason add
 * up in a single row.
 */
package store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.function.Function;

import metrics.DropReason;

// Хранилище событий и счётчиков потерь в SQLite.
public class SqlEventStore extends SQLiteOpenHelper implements EventStore, MetricsStore {
    public final Clock clock;
    public final StoreConfig config;

    public SqlEventStore(Context ctx, Clock clock, StoreConfig config) {
        super(ctx, "events.db", null, 1);
        this.clock = clock; this.config = config;
    }

    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL)");
        // The composite key is the conflict target that recordDropped relies on.
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)");
        // Seeds the only row; with a clock at 1000, a later metrics read starts its window at
        // 1000.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[]{clock.getTime()});
    }
    @Override public void onUpgrade(SQLiteDatabase db, int from, int to) {}

    /**
     * The first call opens or creates the file, which runs onCreate.
     */
    @Override public SQLiteDatabase getDb() { return getWritableDatabase(); }

    // Adds count to the row of this source and reason, making it when there is none.
    @Override public void recordDropped(long count, DropReason reason, String logSource) {
        // Example: row (a, MESSAGE_TOO_OLD, 7) plus a count of 2 becomes 9.
        getDb().execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?) ON CONFLICT (log_source, reason)"
                + " DO UPDATE SET events_dropped_count = events_dropped_count + excluded.events_dropped_count",
                new Object[]{logSource, reason.ordinal(), count});
    }

    // Closes the cursor also when the function throws.
    public static Object tryWithCursor(Cursor c, Function<Cursor, Object> f) {
        try { return f.apply(c); } finally { c.close(); }
    }
}
