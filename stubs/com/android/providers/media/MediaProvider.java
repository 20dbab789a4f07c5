/*
 * Stand-in for the host's media provider (authority "media"), for running the project under
 * Robolectric: the files table over SQLite, the Files and Images URIs, the raw SQL path and
 * "unhide". Not part of the product.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.PartialMediaScanner;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves one SQLite files table: rows() turns a Files or Images URI and the caller's selection
 * into one where clause for query, update and delete, writes notify the file URI under the URI's
 * first segment, and a path holding the raw SQL marker runs the rest of the path as SQL.
 */
public class MediaProvider extends ContentProvider {
    private static final String RAW_SQL = "/sec/media/raw_sql/";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // A null name makes the database in memory, so rows last only as long as the provider,
        // unlike the host's provider, which keeps them on disk.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, format INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER, media_type INTEGER, _size INTEGER)");
                db.execSQL("CREATE INDEX path_index ON files (_data)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The rows a URI names, ANDed with the caller's selection: where clause and its arguments. */
    private static Pair<String, String[]> rows(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();
        int idIndex;
        if (segments.size() >= 3 && segments.get(1).equals("images")
                && segments.get(2).equals("media")) {
            where.add("media_type=1");
            idIndex = 3;
        } else if (segments.size() >= 2 && segments.get(1).equals("file")) {
            idIndex = 2;
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (segments.size() > idIndex) {
            where.add("_id=?");
            args.add(segments.get(idIndex));
        }
        if (selection != null) {
            where.add("(" + selection + ")");
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return Pair.create(where.isEmpty() ? null : String.join(" AND ", where),
                args.toArray(new String[0]));
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(
                Uri.parse("content://media/" + uri.getPathSegments().get(0) + "/file"), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        String path = uri.getPath();
        int raw = path.indexOf(RAW_SQL);
        if (raw >= 0) {
            return db.rawQuery(path.substring(raw + RAW_SQL.length()), selectionArgs);
        }
        Pair<String, String[]> rows = rows(uri, selection, selectionArgs);
        return db.query("files", projection, rows.first, rows.second, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows(uri, null, null);
        long id = mHelper.getWritableDatabase().insert("files", null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Pair<String, String[]> rows = rows(uri, selection, selectionArgs);
        int count = mHelper.getWritableDatabase().update("files", values, rows.first, rows.second);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Pair<String, String[]> rows = rows(uri, selection, selectionArgs);
        int count = mHelper.getWritableDatabase().delete("files", rows.first, rows.second);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** "unhide": the folder lost its .nomedia, so its files are scanned as media again. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("unhide".equals(method)) {
            new PartialMediaScanner(getContext()).scanDirectories(new String[] {arg});
            return null;
        }
        return super.call(method, arg, extras);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, where the host's provider gives a MIME type.
        return null;
    }
}
