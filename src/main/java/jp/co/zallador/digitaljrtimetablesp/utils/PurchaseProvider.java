/*
 * Content provider that exposes chosen SharedPreferences entries for reading. A query on a URI
 * whose first path segment is "purchase" opens the preferences file named by the second segment.
 * It returns a key/value cursor with one row for each selectionArgs key present in that file;
 * insert, update and delete change nothing.
 */
package jp.co.zallador.digitaljrtimetablesp.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

public class PurchaseProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Any other URI gets null instead of a cursor.
        if (uri == null || uri.getPathSegments() == null || !"purchase".equals(uri.getPathSegments().get(0))) {
            return null;
        }

        String sharedPreferencesName = uri.getPathSegments().get(1);

        MatrixCursor c = new MatrixCursor(new String[]{
                "key", "value"});
        Map<String, ?> prefs = getContext()
                .getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
                .getAll();
        // Rows follow the order of selectionArgs, and keys missing from the file produce no row.
        for (String k : selectionArgs) {
            if (prefs.containsKey(k)) {
                c.addRow(new Object[]{k, prefs.get(k)});
            }
        }

        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
