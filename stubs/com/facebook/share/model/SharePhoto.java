// Stand-in for the Facebook SDK's com.facebook.share.model.SharePhoto: one photo to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    /**
     * Bitmap only; the SDK's photo also takes URL, caption.
     */
    private final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
