/*
 * Base class for single server calls. Each subclass implements doRequest against the shared static
 * service and reports through success or failure, which post the registered Callback onto the main
 * thread. init must run before any request because it sets the static service and context. code
 * holds the last server code. run resets code to -1, and subclasses pass that value to failure
 * when there is no server code.
 */
package com.quadara.yogrt.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quadara.yogrt.android.server.ServerManager;
import com.quadara.yogrt.android.server.YogrtService;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.StatusResponse;

public abstract class BaseRequest {
    /**
     * -1 means no server code has been recorded in the current run.
     */
    protected int code = -1;
    protected Callback callback;
    /**
     * The last server reply, which subclasses set. getResponse returns it after a callback.
     */
    protected DataResponse<?> mResponse;

    protected static YogrtService mService;
    static Context mContext;
    /**
     * Created lazily on first use from the main looper and shared by all requests.
     */
    protected static Handler mHandler;

    public static void init(Context context) {
        // The application context is stored so that a static field never holds an Activity.
        mContext = context.getApplicationContext();
        mService = ServerManager.getService(mContext);
    }

    /**
     * Register callback listener
     *
     * @param callback see {@link Callback}
     */
    public void register(Callback callback) {
        this.callback = callback;
    }

    /**
     * Unregister callback listener
     *
     * @param callback see {@link Callback}
     */
    public void unregister(Callback callback) {
        // Clears the callback whatever argument is passed.
        this.callback = null;
    }

    /**
     * abstract method for doing request, should post request in this method
     */
    protected abstract void doRequest();

    /**
     * start doing request.
     */
    public void run() {
        // Resetting code before each run keeps a code from an earlier run from being reported.
        code = -1;
        doRequest();
    }

    protected void success() {
        if (callback != null) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The callback is checked again inside the runnable, because
                            // unregister may run between posting and execution. In that case the
                            // callback is skipped.
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }
            );
        }
    }

    protected void failure(final int code) {
        if (callback != null) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(code);
                            }
                        }
                    }
            );
        }

    }

    protected boolean response(StatusResponse response) {
        // True only for a non-null reply with code 0.
        return !(response == null || response.getCode() != 0);
    }

    protected boolean dataResponse(DataResponse<?> response) {
        // Like response, but the reply must also carry a data payload.
        return !(response == null || response.getCode() != 0
                || response.getData() == null);
    }

    protected boolean responseNToast(StatusResponse response) {
        // Unlike response, this expects a non-null reply.
        if (response.getCode() == 0) {
            return true;
        }
        return false;
    }

    public DataResponse<?> getResponse() {
        return mResponse;
    }

    /**
     * callback for event, call in main thread
     */
    public interface Callback {
        /**
         * success callback
         */
        void onSuccess();

        /**
         * fail callback
         *
         * @param code response code
         */
        void onFail(int code);
    }
}
