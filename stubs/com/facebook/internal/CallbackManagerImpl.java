// Stand-in for the Facebook SDK's com.facebook.internal.CallbackManagerImpl. The Facebook screens (login, share,
// invite) do not exist here: their answer is handed to the callback registered for their request code, from
// the main thread, or sooner when the activity passes that request code's result to onActivityResult.
package com.facebook.internal;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    // the request codes of the Facebook screens (0xface onwards)
    public static final int REQUEST_LOGIN = 0xface;
    public static final int REQUEST_SHARE = 0xface + 1;
    public static final int REQUEST_APP_INVITE = 0xface + 7;

    // the manager each request code was last registered on: where that screen's answer goes
    private static final Map<Integer, CallbackManagerImpl> sManagers = new HashMap<>();

    private final Map<Integer, FacebookCallback<?>> mCallbacks = new HashMap<>();
    private final Map<Integer, Runnable> mAnswers = new HashMap<>();

    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        synchronized (sManagers) {
            mCallbacks.put(requestCode, callback);
            sManagers.put(requestCode, this);
        }
    }

    /**
     * Answers the screen of requestCode: onSuccess with the result, or onCancel when it is null.
     */
    public static <RESULT> void answer(final int requestCode, final RESULT result) {
        final CallbackManagerImpl manager;
        synchronized (sManagers) {
            manager = sManagers.get(requestCode);
        }
        if (manager == null) {
            return;
        }
        Runnable answer = new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                FacebookCallback<RESULT> callback;
                synchronized (sManagers) {
                    if (manager.mAnswers.get(requestCode) != this) {
                        return;
                    }
                    manager.mAnswers.remove(requestCode);
                    callback = (FacebookCallback<RESULT>) manager.mCallbacks.get(requestCode);
                }
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onCancel();
                }
            }
        };
        synchronized (sManagers) {
            manager.mAnswers.put(requestCode, answer);
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Runnable answer;
        synchronized (sManagers) {
            answer = mAnswers.get(requestCode);
        }
        if (answer == null) {
            return false;
        }
        answer.run();
        return true;
    }
}
