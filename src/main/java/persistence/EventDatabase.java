package persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import api.Encoding;
import app.transport.TransportContext;
import storage.ClosableStore;
import util.PriorityMapping;

/**
 * The event store: one SQLite database with the contexts, the events, the chunks of large
 * payloads and the events' metadata.
 */
public final class EventDatabase extends SQLiteOpenHelper implements EventStore, ClosableStore {
    // Used for events stored without an encoding name.
    public static final Encoding DEFAULT_ENCODING = new Encoding("proto");

    public final StoreConfig config;

    public EventDatabase(Context context) {
        super(context, "transport_events.db", null, 1);
        this.config = new StoreConfig(10L * 1024 * 1024, 80 * 1024);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts(_id) ON DELETE CASCADE, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload_encoding TEXT, payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL, inline BOOLEAN NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE event_payloads (event_id INTEGER NOT NULL REFERENCES events(_id) ON DELETE CASCADE, sequence_num INTEGER NOT NULL, bytes BLOB NOT NULL, PRIMARY KEY (event_id, sequence_num))");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL REFERENCES events(_id) ON DELETE CASCADE, name TEXT NOT NULL, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDb() {
        return getWritableDatabase();
    }

    // Runs fn in one transaction and returns its result.
    public Object inTransaction(StoreFunction fn) {
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            Object result = fn.processDatabase(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    // Runs fn over the cursor, then closes it.
    public static Object tryWithCursor(Cursor cursor, StoreFunction fn) {
        try {
            return fn.processDatabase(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The row id of the stored context with the same backend name, priority and extras, or null.
     * Matches the way RuntimeHelper inserts contexts.
     */
    public static Long findContextId(SQLiteDatabase db, TransportContext context) {
        String priority = String.valueOf(PriorityMapping.toInt(context.priority));
        Cursor cursor = context.payload == null
                ? db.query("transport_contexts", new String[]{"_id"}, "backend_name = ? AND priority = ? AND extras IS NULL", new String[]{context.transportName, priority}, null, null, null)
                : db.query("transport_contexts", new String[]{"_id"}, "backend_name = ? AND priority = ? AND extras = ?", new String[]{context.transportName, priority, Base64.encodeToString(context.payload, 0)}, null, null, null);
        return (Long) tryWithCursor(cursor, c -> ((Cursor) c).moveToNext() ? ((Cursor) c).getLong(0) : null);
    }
}
