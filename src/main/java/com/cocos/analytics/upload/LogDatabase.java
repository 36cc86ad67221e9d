/*
 * Keeps the events waiting for upload in one SQLite table, reached through a static handle shared
 * by the whole process. open must succeed before insert, query, getRecordCount or deleteUpTo,
 * because those use the handle directly. open takes its context from the shared CAAgent, so
 * CAAgent.init must have run first. Every method is synchronized on the class, so a thread that
 * holds the class lock keeps every other thread's database calls waiting.
 */
package com.cocos.analytics.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.net.LogUtil;

/**
 * The records waiting for upload, in an SQLite database in the app's storage.
 */
final class LogDatabase {
    private static final String TABLE = "logs";
    private static SQLiteDatabase sDatabase = null;

    static synchronized boolean isOpen() {
        return null != sDatabase && sDatabase.isOpen();
    }

    static synchronized void open() {
        Context context = CAAgent.sharedInstance().getContext();
        try {
            // Version 1 with an empty onUpgrade: the table is created only when the database file
            // is first made.
            sDatabase = new SQLiteOpenHelper(context, "cocos_analytics.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE
                            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, data BLOB)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        } catch (Exception e) {
            // If opening fails, the error is logged and sDatabase keeps its previous value, so
            // isOpen can still report false.
            LogUtil.logException(e);
        }
    }

    static synchronized void insert(String key, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("data", data);
        sDatabase.insert(TABLE, null, values);
    }

    static synchronized long getRecordCount() {
        return DatabaseUtils.queryNumEntries(sDatabase, TABLE);
    }

    /**
     * The oldest records, at most limit of them, as (id, data) rows; the caller closes the cursor.
     */
    static synchronized Cursor query(int limit) {
        return sDatabase.rawQuery("SELECT id, data FROM " + TABLE + " ORDER BY id LIMIT ?",
                new String[]{String.valueOf(limit)});
    }

    static synchronized void deleteUpTo(long id) {
        // Deletes every row up to and including this id. With AUTOINCREMENT, a row inserted after
        // a batch was read gets a larger id: if the batch ended at id 50, a new row 51 survives.
        sDatabase.delete(TABLE, "id <= ?", new String[]{String.valueOf(id)});
    }
}
