package com.quadara.yogrt.android.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/**
 * All data store to SharedPreferences 
 * @y.exclude
 */
public class SharedPref {
    public static final String EMPTY = "";// is empty
    private static final String PREFERENCE_NAME = "yogrt-sharepref";
    public static final String YOGRT_FBUSERNAME = "fbUserName";
    public static final String PREF_KEY_LAST_LATITUDE = "pref_last_latitude";
    public static final String PREF_KEY_LAST_LONGITUDE = "pref_last_longitude";
    
    
    /**
     * 取出一筆資料
     * Take out a data
     * @param key Which one data you want
     * @param context A Context of the application package implementing.
     * @return You want value
     */
    public static String read(String key, Context context) {
        return read(key, context, EMPTY);
    }
    
    public static void remove(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
        pref.edit().remove(key).commit();
    }

    /**
     * 取出一筆資料，並給出預設值副本
     * Take out a data, and give to Default value
     * @param key Which one data you want
     * @param context A Context of the application package implementing.
     * @param defString Default value
     * @return You want value
     */
    public static String read(String key, Context context,String defString) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, defString);
    }
    

    /**
     * 寫入一筆資料
     * Write a data
     * @param key Which one data you want
     * @param value The key value
     * @param context A Context of the application package implementing.
     */
    public static void write(String key, String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
        pref.edit().putString(key, value).commit();
    }
    

    /**
     * Store a set of strings
     * @param context A Context of the application package implementing.
     * @param key Which one data you want
     * @param value value The key value
     * @return Is can write
     */
    public static boolean putStringSet(Context context, String key , Set<String> value){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(key, value);
        return editor.commit();
    }
    

    /**
     * 取出字符集中某一筆資料
     * Take out character set of one of the data
     * @param context A Context of the application package implementing.
     * @param key Which one data you want
     * @return You want value
     */
    public static Set<String> getStringSet(Context context, String key){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getStringSet(key, null);
    }
    
    /**
     * Char取出字符集中某一筆資料，並給出預設值副本
     * Char Intercept characters centralized one of the data, and give the default value of a copy
     * @param context A Context of the application package implementing.
     * @param key Which one data you want
     * @param defauleValue Default value
     * @return You want value
     */
    public static Set<String> getStringSet(Context context, String key ,Set<String> defauleValue ){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getStringSet(key, defauleValue);
    }
    
    
    

    /**
     * Set whether the developer mode, the default is open
     * @param context A Context of the application package implementing.
     * @param enble Whether to open
     */
    public static void setDeveloperLogger(Context context, boolean enble) {
        write("developer_logger", enble+"", context);
    }
    
    /**
     * Get developer model
     * @param context A Context of the application package implementing.
     * @return Developer model
     */
    public static String getDeveloperLogger(Context context) {
        String enble = read("developer_logger", context, "true");
        if(TextUtils.isEmpty(enble)){
            enble = "false";
        }
        return enble;
    }
}
