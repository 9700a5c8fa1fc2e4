package persistence;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;

public final class PayloadJoiner {
    // Joins column 0 of every row, in cursor order, into one array.
    public static final StoreFunction JOIN_BYTES = cursorObject -> {
        Cursor cursor = (Cursor) cursorObject;
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        while (cursor.moveToNext()) {
            byte[] chunk = cursor.getBlob(0);
            joined.write(chunk, 0, chunk.length);
        }
        return joined.toByteArray();
    };

    private PayloadJoiner() {
    }
}
