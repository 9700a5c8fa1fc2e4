/*
 * Serves update APK files from the app's cache "updates" directory to other apps, read only. query
 * reports one row with the file's name and size. openFile returns a read-only descriptor. Insert,
 * delete and update change nothing. Both reading paths resolve the URI through resolveFile, which
 * takes only the last path segment as a plain file name.
 */
package vn.zenrivex.voice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class UpdateFileProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        try {
            File file = resolveFile(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            // A rejected or missing file gives a null cursor instead of an exception.
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported with the APK MIME type, without checking that the file exists.
        return "application/vnd.android.package-archive";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode other than exactly "r", such as "rw" or "w", is refused with
        // FileNotFoundException.
        if (!"r".equals(mode)) throw new FileNotFoundException("read only");
        File file = resolveFile(uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    public final File resolveFile(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        // Only a plain file name is accepted. A null segment, or any "/" or ".." in the decoded
        // segment, raises FileNotFoundException, so lookups stay within cache/updates.
        if (name == null || name.contains("/") || name.contains("..")) throw new FileNotFoundException();
        File file = new File(new File(getContext().getCacheDir(), "updates"), name);
        // A well-formed name whose file is absent also raises FileNotFoundException, which query
        // turns into null.
        if (!file.exists()) throw new FileNotFoundException();
        return file;
    }
}
