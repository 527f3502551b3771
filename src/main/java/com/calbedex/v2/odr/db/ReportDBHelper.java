package com.calbedex.v2.odr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens dlog_report.db, which holds report_data_table for ServiceDB. The url, head and params
 * columns hold CryptUtils text; head and params are null when the report had none.
 */
public class ReportDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dlog_report.db";
	private static final int DB_VERSION = 1;

	private static final String CREATE_TABLE = "create table if not exists report_data_table("
			+ "_id integer primary key autoincrement, "
			+ "http_request_head text, "
			+ "http_request_params text, "
			+ "method text, "
			+ "url text, "
			+ "report_count integer)";

	public ReportDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Also called by ServiceDB.onDbUpgrade right after dropTable, so it must not depend on a
	 * fresh database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	public void dropTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists report_data_table");
	}

	/**
	 * Stored reports are dropped with the old table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropTable(db);
		onCreate(db);
	}
}
