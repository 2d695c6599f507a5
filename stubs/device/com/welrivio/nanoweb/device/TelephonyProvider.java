/*
 * Stand-in for the device's telephony provider (authority "telephony"), on SQLite: the APN table
 * content://telephony/carriers with the columns the app reads, and carriers/preferapn, the
 * preferred APN. Registered by Device.install.
 */
package com.welrivio.nanoweb.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class TelephonyProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so the APNs are lost when the process ends,
        // unlike the device's provider, which keeps them in a file.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numeric TEXT,"
                        + " mcc TEXT, mnc TEXT, apn TEXT, user TEXT, server TEXT, password TEXT, proxy TEXT, port TEXT,"
                        + " protocol TEXT DEFAULT 'IP', authtype INTEGER DEFAULT -1, type TEXT, mmsproxy TEXT,"
                        + " mmsport TEXT, mmsc TEXT, current INTEGER, roaming_protocol TEXT DEFAULT 'IP',"
                        + " carrier_enabled INTEGER DEFAULT 1, bearer INTEGER DEFAULT 0, mvno_type TEXT DEFAULT '',"
                        + " mvno_match_data TEXT DEFAULT '', preferred INTEGER DEFAULT 0, read_only INTEGER DEFAULT 0,"
                        + " ppp_number TEXT, localized_name TEXT, visit_area TEXT, v_mccmnc TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static boolean isPreferApn(Uri uri) {
        return "preferapn".equals(uri.getLastPathSegment());
    }

    /** A row's own URI, carriers/<id>, narrows the selection to that row. */
    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() > 1 && !isPreferApn(uri);
    }

    private static String where(Uri uri, String selection) {
        String first = isPreferApn(uri) ? "preferred = 1" : isRow(uri) ? "_id = ?" : null;
        return first == null ? selection : selection == null ? first : first + " AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("carriers", projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert("carriers", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isPreferApn(uri)) {
            ContentValues preferred = new ContentValues();
            preferred.put("preferred", 0);
            db.update("carriers", preferred, null, null);
            preferred.put("preferred", 1);
            return db.update("carriers", preferred, "_id = ?", new String[]{values.getAsString("apn_id")});
        }
        return db.update("carriers", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting carriers/preferapn here deletes the preferred row itself, whereas Android's
        // provider only clears which APN is preferred.
        return helper.getWritableDatabase().delete("carriers", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Android's telephony provider returns a carrier MIME type here; this stub always returns
        // null.
        return null;
    }
}
