/*
 * A Robolectric test that one record inserted into TransRecordStore comes back from
 * getPendingRecords with fields gathered from three places: the insert arguments, Client's ref
 * info and the shadowed telephony device id. It also checks that deleting the record brings the
 * store back to its empty answer.
 */
package com.lanrevan.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanrevan.data.PriceNode;
import com.lanrevan.data.RecordEntry;
import com.lanrevan.pay.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The store of transactions not yet reported; it closes its database after each call, so each call takes a new one. */
@RunWith(RobolectricTestRunner.class)
public class TransRecordStoreTest {

    @Test
    public void insertedRecordIsPendingUntilDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and device id are set before the insert, because the record's imei is
        // checked against this id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Supplies the values later read back as productId "7" and promotionId "promo1"; the int 7
        // comes back as a string.
        Client.setRefInfo("en", "key", 7, "promo1", new ArrayList<PriceNode>());
        // An empty store answers null, not an empty list.
        assertNull(new TransRecordStore(app).getPendingRecords());

        // The arguments are transaction id, description, imsi, timestamp and pay type. The pay
        // type 14 reappears as the string "14".
        assertTrue(new TransRecordStore(app).insertRecord("t1", "bank 10000", "452040000000001", "1700000000", 14));
        List<RecordEntry> pending = new TransRecordStore(app).getPendingRecords();
        assertEquals(1, pending.size());
        RecordEntry r = pending.get(0);
        assertEquals("t1", r.transactionId);
        assertEquals("bank 10000", r.desc);
        assertEquals("7", r.productId);
        assertEquals("promo1", r.promotionId);
        assertEquals("452040000000001", r.imsi);
        assertEquals("356938035643809", r.imei);
        assertEquals("1700000000", r.timestamp);
        assertEquals("14", r.payType);
        // Neither uploadFlag nor romVersion is an insert argument; the store fills both itself.
        assertEquals("1", r.uploadFlag);
        assertEquals(35, r.romVersion);

        assertTrue(new TransRecordStore(app).deleteRecord("t1"));
        assertNull(new TransRecordStore(app).getPendingRecords());
    }
}
