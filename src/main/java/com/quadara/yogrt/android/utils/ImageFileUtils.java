package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFileUtils {
    private static final String TAG = "ImageFileUtils";

    /**
     * Decode an image file, null when it can not be read
     */
    public static Bitmap getBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Download and decode an image, null when it can not be loaded; call it off the main thread
     */
    public static Bitmap getBitmap(Context context, String url) {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            is = connection.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Logger.e(TAG, "getBitmap " + url + " : " + e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Keep the reference code of a newly registered account's avatar. The register form
     * never picks an avatar (RegisterProfileFragment's mNewReferenceCode stays null),
     * so there is nothing to keep.
     */
    public static void saveReferenceCode() {
    }
}
