/*
 * Reads the offline store's SQLite table straight from the database file and drives the
 * connectivity receiver, for the odr tests. rows opens the database read-only and closes it on
 * each call; row decrypts the params column with CRYPT to pick out one record;
 * connectivityBroadcast runs the main looper so receivers have handled the broadcast before it
 * returns; waitFor polls until the SDK's background work shows up.
 */
package com.calbedex.v2.odr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calbedex.v2.odr.utils.CryptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** The offline store's table read with plain SQL, and the connectivity broadcast. */
final class ReportTable {

    /**
     * Decrypts the stored url and params columns; the offline test checks a decrypted url against
     * SDKConfig's server url.
     */
    static final CryptUtils CRYPT = new CryptUtils("CRYPT_KEY_PLACEHOLDER");

    private ReportTable() {
    }

    /** Each row as {url, http_request_params, http_request_head, report_count}, as stored. */
    static List<String[]> rows() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("dlog_report.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // The cursor closes with the try block, before finally closes the database.
        try (Cursor c = db.rawQuery("select url, http_request_params, http_request_head, report_count"
                + " from report_data_table", null)) {
            List<String[]> rows = new ArrayList<String[]>();
            while (c.moveToNext()) {
                rows.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
            }
            return rows;
        } finally {
            db.close();
        }
    }

    /** The stored row whose decrypted params contain part, or null. */
    static String[] row(String part) {
        for (String[] row : rows()) {
            String params = CRYPT.decrypt(row[1]);
            // Rows whose params don't decrypt come back null and are skipped.
            if (params != null && params.contains(part)) {
                return row;
            }
        }
        return null;
    }

    static void connectivityBroadcast() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric holds the main looper, so without idle the receiver would not run before the
        // caller checks the table.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls condition (an exception counts as false) for up to 20 s. */
    static void waitFor(String what, Callable<Boolean> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            try {
                // Calls such as row(...)[3] throw while the row is absent, which counts as not
                // yet.
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
