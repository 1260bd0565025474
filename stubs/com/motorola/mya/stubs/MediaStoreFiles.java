// Stand-in of the platform MediaStore files table (content://media/external/file), which
// Robolectric's device lacks: it answers the callers' own selections over the files actually on
// the device's shared storage, as the media scanner has indexed them.
package com.motorola.mya.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

/**
 * Each query indexes shared storage afresh into a table with the platform's columns (_id, _data,
 * _size, date_modified in seconds, mime_type, media_type, parent) and runs the query on it.
 */
public class MediaStoreFiles extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!MediaStore.Files.getContentUri("external").equals(uri)) {
            // Any Uri other than the external files table gives null here, whereas the platform
            // MediaStore also answers its images, audio and video tables.
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                    + " date_modified INTEGER, mime_type TEXT, media_type INTEGER, parent INTEGER)");
            index(db, Environment.getExternalStorageDirectory(), 0);
            Cursor cursor = db.query("files", projection, selection, selectionArgs, null, null,
                    sortOrder);
            MatrixCursor copy = new MatrixCursor(cursor.getColumnNames());
            while (cursor.moveToNext()) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i)
                            : cursor.getString(i);
                }
                copy.addRow(row);
            }
            cursor.close();
            return copy;
        } finally {
            db.close();
        }
    }

    private static void index(SQLiteDatabase db, File file, long parent) {
        String mime = file.isDirectory() ? null : URLConnection.guessContentTypeFromName(file.getName());
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("mime_type", mime);
        values.put("media_type", mediaType(mime));
        values.put("parent", parent);
        long id = db.insert("files", null, values);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                index(db, child, id);
            }
        }
    }

    private static int mediaType(String mime) {
        if (mime == null) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        } else if (mime.startsWith("image/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mime.startsWith("audio/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else if (mime.startsWith("video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and returns null for every insert, whereas the platform MediaStore stores
        // the row and returns its new content Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and reports 0 rows, whereas the platform MediaStore deletes the matching
        // rows; update below likewise changes nothing.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
