/*
 * Stores payment transaction records in the SQLite table transRecord, where rows are written as
 * pending uploads and later read back or removed by transaction id. The constructor opens a
 * writable database through TransDbHelper, and each public method closes it before returning, so
 * one instance serves a single call and the next call needs a new store. Rows are inserted with
 * uploadflag "1" and getPendingRecords selects exactly that value, so every inserted row stays
 * pending until deleteRecord removes it.
 */
package com.lanrevan.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrevan.base.log.Logger;
import com.lanrevan.base.util.Utils;
import com.lanrevan.data.RecordEntry;
import com.lanrevan.pay.Client;

import java.util.ArrayList;
import java.util.List;

public class TransRecordStore {

    private static String tableName = "transRecord";

    private TransDbHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;

    public TransRecordStore(Context ctx) {
        dbHelper = new TransDbHelper(ctx);
        database = dbHelper.getWritableDatabase();
        context = ctx;
    }

    /**
     * Adds the product and promotion ids from Client, the device IMEI and ROM version, and the
     * fixed sdkVersion 100040000 to the caller's values; returns false when insert reports -1 for
     * a failed write.
     */
    public boolean insertRecord(String transactionId, String desc, String imsi, String timestamp, int payType) {
        ContentValues values = new ContentValues();
        values.put("transactionId", transactionId);
        values.put("desc", desc);
        values.put("productId", Client.getProductId());
        values.put("promotinId", Client.getPromotionId());
        values.put("imsi", imsi);
        values.put("imei", Utils.getImei(context));
        values.put("timestamp", timestamp);
        values.put("sdkVersion", 100040000);
        values.put("romVersion", Utils.getRomVersion());
        values.put("payType", payType);
        values.put("uploadflag", "1");
        long id = database.insert(tableName, null, values);
        if (id == -1) {
            database.close();
            return false;
        } else {
            Logger.log("create a trans");
            database.close();
            return true;
        }
    }

    /**
     * Returns null rather than an empty list when no row has uploadflag "1".
     */
    public List<RecordEntry> getPendingRecords() {
        List<RecordEntry> list = new ArrayList<RecordEntry>();
        Cursor cursor = database.query(tableName, null, "uploadflag=?", new String[]{"1"}, null, null, null);
        while (cursor.moveToNext()) {
            RecordEntry r = new RecordEntry();
            r.transactionId = cursor.getString(cursor.getColumnIndex("transactionId"));
            r.desc = cursor.getString(cursor.getColumnIndex("desc"));
            r.productId = cursor.getString(cursor.getColumnIndex("productId"));
            // Columns are read by name, so the spelling promotinId must match the one used in
            // insertRecord.
            r.promotionId = cursor.getString(cursor.getColumnIndex("promotinId"));
            r.imsi = cursor.getString(cursor.getColumnIndex("imsi"));
            r.imei = cursor.getString(cursor.getColumnIndex("imei"));
            r.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
            r.sdkVersion = cursor.getString(cursor.getColumnIndex("sdkVersion"));
            r.payType = cursor.getString(cursor.getColumnIndex("payType"));
            r.uploadFlag = cursor.getString(cursor.getColumnIndex("uploadflag"));
            r.romVersion = cursor.getInt(cursor.getColumnIndex("romVersion"));
            list.add(r);
        }
        cursor.close();
        database.close();
        if (list == null || list.size() <= 0)
            return null;

        return list;
    }

    /**
     * Removes every row carrying this transaction id and returns true when at least one row was
     * deleted.
     */
    public boolean deleteRecord(String transactionId) {
        int delete = database.delete(tableName, "transactionId=?", new String[]{transactionId});
        database.close();
        if (delete == 0)
            return false;
        else
            return true;
    }

}
