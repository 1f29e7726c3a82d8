/*
 * Keeps media rows in a list for tests that register this provider. insert stores a copy of the
 * values with a numeric _ID. query and delete use one match rule: with selection args, the first
 * arg is compared with the DATA column; without them, the uri's last path segment is compared with
 * _ID. update and getType do nothing specific to the row.
 */
package airborne.cfhalloween;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Android's media provider, which Robolectric lacks: audio rows kept in memory, found and
 * deleted by their file path, or read by their own uri.
 */
public class MediaStoreHost extends ContentProvider {
    /**
     * Every cursor has these columns in this order, whatever projection is asked for.
     */
    static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.TITLE};
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A copy is stored, so later changes to the caller's values do not reach the stored row.
        ContentValues row = new ContentValues(values);
        // The id is the list size after adding, so the first row gets 1, the second 2, and so on.
        row.put(MediaStore.MediaColumns._ID, rows.size() + 1L);
        rows.add(row);
        // The returned uri ends in the new id, which the no-args match rule compares with _ID.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : rows) {
            // Projection, selection and sortOrder are ignored; only matches decides which rows
            // come back.
            if (matches(uri, row, args)) {
                Object[] values = new Object[COLUMNS.length];
                for (int i = 0; i < COLUMNS.length; i++) {
                    values[i] = row.get(COLUMNS[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        rows.removeIf(row -> matches(uri, row, args));
        // The number deleted is the drop in list size, for example 3 rows before and 1 after gives
        // 2.
        return before - rows.size();
    }

    private static boolean matches(Uri uri, ContentValues row, String[] args) {
        if (args != null) {
            // Only args[0] is used; the selection text is never read, and an empty array would
            // throw here.
            return args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA));
        }
        String id = uri.getLastPathSegment();
        // _ID is stored as a Long, so getAsString gives text such as "2", which matches a uri
        // ending in /2.
        return id != null && id.equals(row.getAsString(MediaStore.MediaColumns._ID));
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports the same audio type.
        return "audio/mp3";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report 0 rows.
        return 0;
    }
}
