/*
 * Publishes a post made of text and an optional media part. It is shared to NEARBY and tagged with
 * the device's last known location. setData must run before run, because it builds the request
 * body that doRequest sends. Success needs only a status code of 0, and no data payload is
 * required.
 */
package com.quadara.yogrt.android.request;

import android.content.Context;
import android.location.Location;

import com.quadara.yogrt.android.entity.TypedMedia;
import com.quadara.yogrt.android.utils.LocationUtil;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class CreatePostRequest extends BaseRequest {
    public enum ShareType {
        NEARBY,
        FOLLOWERS
    }

    public static class Request {
        public String content;
        public double latitude;
        public double longitude;
        public int type;
        public ShareType shareTo;
    }

    public static class Response {
        public long id;
        public long created_time;
    }

    private Request request;

    /**
     * This is the caller's context, separate from BaseRequest's static application context.
     */
    private Context mContext;

    private TypedMedia typedMedia;

    public void setData(Context context, String message, TypedMedia typedMedia) {
        this.typedMedia = typedMedia;
        mContext = context;
        request = new Request();
        request.content = message;
        Location location = LocationUtil.getInstance().getLastLocation();
        // With no known location, latitude and longitude keep their default of 0.0.
        if (location != null) {
            request.latitude = location.getLatitude();
            request.longitude = location.getLongitude();
        }
        // setData always sets shareTo to NEARBY and type to 0, so a caller that needs other values
        // must change request after setData.
        request.shareTo = ShareType.NEARBY;
        request.type = 0;
    }

    @Override
    protected void doRequest() {
        mService.addPost(typedMedia, null, null, null, request,
                new retrofit.Callback<DataResponse<Response>>() {
                    @Override
                    public void success(DataResponse<Response> response, retrofit.client.Response rawResponse) {
                        mResponse = response;
                        // A code of 0 is enough, because response() does not require a data
                        // payload.
                        if (response(response)) {
                            CreatePostRequest.this.success();
                        } else {
                            CreatePostRequest.this.failure(code);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        CreatePostRequest.this.failure(code);
                    }
                });
    }
}
