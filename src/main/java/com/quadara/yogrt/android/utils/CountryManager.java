/*
 * Loads the country list from a bundled asset and parses it into Country objects holding a name, a
 * code, a phone pattern and a minimum length. The list is cached behind a soft reference.
 * getCountryList parses on first use, or again after the garbage collector has cleared the cache,
 * using the raw text that readAsset returns.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;

import com.quadara.yogrt.android.entity.Country;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CountryManager {

    public static SoftReference<List<Country>> mCountryBean;

    public static synchronized List<Country> getCountryList(Context context) {
        // Reparses when nothing is cached or the soft reference was cleared under memory pressure;
        // the method is synchronized so only one parse runs at a time.
        if (mCountryBean == null || mCountryBean.get() == null) {
            List<Country> tmp = new ArrayList<>();
            String mCountryString = readAsset("countrycode/code.ini", context);
            String[] regionArray = mCountryString.split("!###!");

            String[] str;
            for (String r : regionArray) {
                // Each record needs at least four fields, the fourth an integer, or the indexing
                // or parseInt below throws.
                str = r.split("!#-#!");
                str[0] = str[0].trim();
                Country country = new Country();
                country.setCountryName(str[0]);
                country.setCountryCode(str[1]);
                country.setCountryPhoneMatch(str[2]);
                country.setMinLength(Integer.parseInt(str[3]));
                tmp.add(country);
            }
            mCountryBean = new SoftReference<>(tmp);
        }
        return mCountryBean.get();
    }

    private static String readAsset(String fileName, Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            int ch = 0;
            StringBuilder builder = new StringBuilder();
            while ((ch = is.read()) != -1) {
                // Each byte becomes one char as is, so multi-byte characters are not decoded; CRLF
                // pairs are then removed, and the trim above strips any leftover line feed before
                // a name.
                builder.append((char) ch);
            }
            return builder.toString().replace("\r\n", "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }
}
