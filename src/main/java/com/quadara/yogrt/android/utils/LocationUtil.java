/*
 * Keeps one shared location for the app, picked from several sources in priority order and
 * refreshed by live updates. requestLocation first takes the fused provider's last location (when
 * GoogleUtil reports the service available), then GPS and then network last-known fixes, and
 * finally the coordinates saved in SharedPref. It also connects the Google API client and
 * registers with the platform providers. The first update from either source lands in
 * onLocationChanged, which saves it and stops every registration. getLastLocation returns the
 * stored value, or fixed coordinates when nothing was found.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadara.yogrt.android.database.SharedPref;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    protected final String TAG = getClass().getSimpleName();

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 3;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 30;

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * List order sets priority: a GPS last-known fix is chosen over a network one when both exist.
     */
    private List<String> mProviders = new ArrayList<String>();

    /**
     * Created eagerly when the class loads, so every caller shares the same location, client and
     * registrations.
     */
    private static LocationUtil ourInstance = new LocationUtil();

    private Location mLocation;

    public static LocationUtil getInstance() {
        return ourInstance;
    }

    private LocationUtil() {
        mProviders.add(LocationManager.GPS_PROVIDER);
        mProviders.add(LocationManager.NETWORK_PROVIDER);
    }

    private GoogleApiClient mGoogleApiClient;
    private Context mApplicationContext;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fused updates are removed only while the client is connected, and then the client is
     * disconnected. Platform updates are removed whenever the manager exists, so one fix from
     * either source ends both kinds of updates.
     */
    private void stopUpdate() {

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // Runs after connect() in requestLocation succeeds and asks for high-accuracy fused
        // updates every 1000 ms, delivered to onLocationChanged.
        if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()){
            LocationRequest locationRequest=LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }
    }


    @Override
    public void onConnectionSuspended(int cause){
    }


    @Override
    public void onLocationChanged(Location location) {
        // Both listener interfaces deliver here, so fused and platform fixes are handled alike.
        // The context used for writing is the one set by requestLocation.
        mLocation = location;
        // Saved as strings so the fallback in requestLocation can parse them back with
        // Double.valueOf.
        SharedPref.write(SharedPref.PREF_KEY_LAST_LATITUDE, Double.toString(mLocation.getLatitude()), mApplicationContext);
        SharedPref.write(SharedPref.PREF_KEY_LAST_LONGITUDE, Double.toString(mLocation.getLongitude()), mApplicationContext);
        stopUpdate();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private boolean isProviderEnabled(String provider) {
        return locationManager != null && locationManager.isProviderEnabled(provider);
    }

    public void requestLocation(Context context) {

        // Becomes true once a higher-priority source supplies a location, so later sources cannot
        // overwrite it.
        boolean locationset = false;
        mApplicationContext = context.getApplicationContext();

        if (locationManager == null) {
            locationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);
        }

        if (GoogleUtil.getInstance().isServiceAvailable(mApplicationContext)) {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(mApplicationContext)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }

            Location templocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (!locationset && templocation != null) {
                mLocation = templocation;
                locationset = true;
            }
            mGoogleApiClient.connect();
        }

        for (String provider : mProviders) {
            Location templocation = locationManager.getLastKnownLocation(provider);
            if (!locationset && templocation != null) {
                mLocation = templocation;
                locationset = true;
            }
            // Each enabled provider is registered separately. Exceptions are swallowed so a
            // refused registration does not stop the loop from trying the next provider.
            if (isProviderEnabled(provider) && locationManager != null) {
                try {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }catch (Exception e){
                }
            }
        }
        // Last resort: the coordinates saved by onLocationChanged, used only when both saved
        // strings are non-empty.
        if (!locationset) {
            String latitudeStr = SharedPref.read(SharedPref.PREF_KEY_LAST_LATITUDE, mApplicationContext, null);
            String longitudeStr = SharedPref.read(SharedPref.PREF_KEY_LAST_LONGITUDE, mApplicationContext, null);

            if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
                // Built with an empty provider name and its time set to 0.
                Location templocation = new Location("");
                templocation.setTime(0);
                templocation.setLatitude(Double.valueOf(latitudeStr));
                templocation.setLongitude(Double.valueOf(longitudeStr));
                mLocation = templocation;
            }
        }
    }

    public Location getLastLocation() {

        // The fallback is stored in mLocation, so later calls return this same object until
        // requestLocation or an update replaces it.
        if (mLocation == null) {
            mLocation = new Location("dummyprovider");
            mLocation.setLatitude(-6.2086597);
            mLocation.setLongitude(106.8428263);

        }
        return mLocation;

    }


}
