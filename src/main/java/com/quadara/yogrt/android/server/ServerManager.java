/*
 * Builds the single Retrofit implementation of YogrtService the first time it is asked for and
 * hands back that same instance on every later call. The endpoint is read from the application's
 * manifest meta-data, and answers are converted with Gson.
 */
package com.quadara.yogrt.android.server;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quadara.yogrt.android.utils.Logger;
import com.google.gson.Gson;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Makes the one {@link YogrtService}; the server's address is the manifest meta-data "yogrt_server_url"
 * @y.exclude
 */
public class ServerManager {
    private static final String TAG = "ServerManager";
    private static final String META_SERVER_URL = "yogrt_server_url";
    /**
     * Shared by all callers. It is built lazily inside getService and never replaced once set.
     */
    private static YogrtService mService;

    /**
     * Synchronized, so two threads making the first call cannot build two adapters.
     */
    public static synchronized YogrtService getService(Context context) {
        if (mService == null) {
            String endpoint = null;
            try {
                // If the package lookup throws, endpoint stays null and is still passed to the
                // builder below.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                endpoint = info.metaData.getString(META_SERVER_URL);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Logger.i(TAG, "server:" + endpoint);
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .setConverter(new GsonConverter(new Gson()))
                    .build();
            // Retrofit generates an object that implements the interface's annotated methods as
            // HTTP calls.
            mService = restAdapter.create(YogrtService.class);
        }
        return mService;
    }
}
