package com.pellalix.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the device-info JSON that DeviceTool builds the device id from, so the id stays the same
 * across calls and starts.
 */
public class NirvanaSQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "nirvana.db";
    private static final String TABLE = "device";

    public NirvanaSQLiteHelper(Activity activity) {
        super(activity, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, info TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /** The first saved device-info JSON, or "" when none is saved. */
    public String queryUUID() {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT info FROM " + TABLE + " ORDER BY id LIMIT 1", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public void saveDeviceID(String info) {
        ContentValues values = new ContentValues();
        values.put("info", info);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert(TABLE, null, values);
        }
    }
}
