/*
 * Keeps a local record of payment orders in an encrypted SQLite table, so that each order can be
 * marked as consumed. A single shared instance opens the writable database when it is created.
 * savePaymentLog stores an order under its unique id. queryUnconsumedOrder looks the order up
 * while its consumed flag is 0, and consumeOrder sets that flag to 1.
 */
package com.bramenix.bridge.db;

import android.content.ContentValues;

import com.bramenix.bridge.ApplicationUtils;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class GameSQLiteData {

    private static final String TAG = "d6g-" + GameSQLiteData.class.getSimpleName();
    private GameSQLiteHelper openHelper = new GameSQLiteHelper(ApplicationUtils.get());
    private SQLiteDatabase db = openHelper.getWritableDatabase(GameSQLiteHelper.DB_PWD);

    private GameSQLiteData() {
    }

    public static GameSQLiteData getInstance() {
        return GameSQLiteData.InnerClass.INSTANCE;
    }


    public void savePaymentLog(String paymentUniqueId, String paymentIdentifier) {
        ContentValues values = new ContentValues();
        values.put("payment_unique_id", paymentUniqueId);
        values.put("payment_identifier", paymentIdentifier);
        // REPLACE on the primary key swaps in a new row whose had_consumed falls back to its
        // default of 0. So saving id a again after consumeOrder(a) makes that order unconsumed
        // again.
        db.insertWithOnConflict("payment_record", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the first matching row's identifier, or null when the id is absent or already
     * consumed. The id is the primary key, so at most one row can match.
     */
    public String queryUnconsumedOrder(String paymentUniqueId) {
        Cursor cursor = db.query("payment_record", new String[]{"payment_identifier"},
                "payment_unique_id = ? and had_consumed = 0", new String[]{String.valueOf(paymentUniqueId)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("payment_identifier"));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public boolean consumeOrder(String paymentUniqueId) {
        ContentValues values = new ContentValues();
        values.put("had_consumed", 1);
        int res = db.update("payment_record", values, "payment_unique_id = ?", new String[]{String.valueOf(paymentUniqueId)});
        // True whenever a row exists for the id, even one that was already consumed. An unknown id
        // gives false.
        return res > 0;
    }


    /**
     * Holder class: INSTANCE, and with it the database connection, is created on the first
     * getInstance call. JVM class initialization makes that happen once.
     */
    private static class InnerClass {
        private static final GameSQLiteData INSTANCE = new GameSQLiteData();
    }


}
