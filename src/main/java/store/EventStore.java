/*
 * Gives access to the SQLite database that holds events and contexts.
 */
package store;

import android.database.sqlite.SQLiteDatabase;

public interface EventStore {
    SQLiteDatabase getDb();
}
