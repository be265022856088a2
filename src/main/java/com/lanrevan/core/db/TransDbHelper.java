/*
 * Creates and opens the local SQLite database that holds the transRecord table. The table is made
 * on first open; when DB_VERSION grows, onUpgrade drops it and builds it again from the same
 * statement.
 */
package com.lanrevan.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TransDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "lanrevan_trans.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that drops every stored
     * row.
     */
    private static final int DB_VERSION = 1;

    // the transactions not yet reported; see TransRecordStore
    private static final String CREATE_TRANS_RECORD = "CREATE TABLE IF NOT EXISTS transRecord ("
            + "transactionId TEXT, "
            + "\"desc\" TEXT, "
            + "productId TEXT, "
            + "promotinId TEXT, "
            + "imsi TEXT, "
            + "imei TEXT, "
            + "timestamp TEXT, "
            + "sdkVersion TEXT, "
            + "romVersion INTEGER, "
            + "payType TEXT, "
            + "uploadflag TEXT)";

    public TransDbHelper(Context context) {
        // A null cursor factory means the default cursors are used.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this harmless when it runs against a database that already has the
        // table, as onUpgrade makes it do.
        db.execSQL(CREATE_TRANS_RECORD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped before being recreated, so any rows still waiting are lost on an
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS transRecord");
        onCreate(db);
    }

}
