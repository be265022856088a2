package com.quadara.yogrt.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main thread Handler that holds its owner weakly, so a pending message does not keep
 * a closed fragment alive, and hands each message to the owner
 */
public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMessage(Message msg);
    }

    private final WeakReference<IHandler> mOwner;

    public WeakHandler(IHandler owner) {
        super(Looper.getMainLooper());
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler owner = mOwner.get();
        if (owner != null) {
            owner.handleMessage(msg);
        }
    }
}
