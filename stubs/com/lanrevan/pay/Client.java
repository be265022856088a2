// Stand-in for the LanreVan payment service's SDK (its com.lanrevan.pay.Client): the game's reference info
// (product and promotion ids), the SDK's start-up, which reads the device's SIM country, and the addresses
// of the service's bank pages, which the manifest's meta-data lanrevan_bank_url names on this machine.
package com.lanrevan.pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lanrevan.data.PriceNode;
import com.lanrevan.interfaceClass.BlueInitCallback;

import java.util.List;
import java.util.Locale;

public class Client {

    // the calling code of the SIM card's country: 62 Indonesia, 84 Vietnam, 66 Thailand, 0 any other
    public static int CONTRY_CODE = 0;

    public static BankChargeInfo m_BankChargeInfo = new BankChargeInfo();

    private static int productId;
    private static String promotionId;

    public static class BankChargeInfo {
        public String vnBankUrl;
        public String idBankUrl;
    }

    public static void setRefInfo(String language, String key, int productId, String promotionId,
                                  List<PriceNode> priceNodes) {
        Client.productId = productId;
        Client.promotionId = promotionId;
    }

    public static int getProductId() {
        return productId;
    }

    public static String getPromotionId() {
        return promotionId;
    }

    public static void init(Context context, final BlueInitCallback callback) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager.getSimCountryIso();
        if (iso == null) {
            iso = "";
        }
        if (iso.equalsIgnoreCase("id")) {
            CONTRY_CODE = 62;
        } else if (iso.equalsIgnoreCase("vn")) {
            CONTRY_CODE = 84;
        } else if (iso.equalsIgnoreCase("th")) {
            CONTRY_CODE = 66;
        } else {
            CONTRY_CODE = 0;
        }

        try {
            String bankUrl = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("lanrevan_bank_url");
            m_BankChargeInfo.vnBankUrl = bankUrl + "/vnbank";
            m_BankChargeInfo.idBankUrl = bankUrl + "/idbank";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final String countryName = new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.initComplete("200", countryName);
            }
        });
    }

    public static void exit() {
        // nothing is held between payments
    }
}
