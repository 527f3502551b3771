/*
 * Names the encrypted database file, its passphrase and its version, and creates the
 * payment_record table the first time the database is opened.
 */
package com.bramenix.bridge.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class GameSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "d6g-" + GameSQLiteHelper.class.getSimpleName();

    public static final String DB_NAME = "ms_game.db";

    public static final String DB_PWD = "<DB_PASSWORD>";

    public static final int DB_VERSION = 1;

    public static final String ORDER_LOG_TABLE = "payment_record";

    public GameSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Loads the cipher library's native code, which has to be in place before a database is
        // opened through this helper.
        SQLiteDatabase.loadLibs(context);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // had_consumed defaults to 0, so an inserted order starts as unconsumed unless the flag is
        // set explicitly.
        String sql = "create table payment_record(payment_unique_id varchar(256) primary key not null,payment_identifier varchar(256) not null,had_consumed integer default 0)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
