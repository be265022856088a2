/*
 * Builds colored drawables from resource ids: rounded shapes, hollow rounded shapes, half circles,
 * circles, and pressed or normal state lists. Each method resolves color ids through ContextCompat
 * and dimension ids through the resources into pixels, then passes them to the widget drawable
 * classes. Several methods treat a zero id specially: a zero fill falls back to the primary color
 * or to transparent, and a zero border color means transparent. One instance is cached for reuse
 * and holds only the application context.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.StateSet;

import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.widget.CircleColorDrawable;
import com.quadara.yogrt.android.widget.HalfCircleDrawable;
import com.quadara.yogrt.android.widget.RoundedColorDrawable;

public class DrawableColorUtil {
    /**
     * Shared instance created by the first getInstance call; later calls return it and ignore
     * their context argument.
     */
    private static DrawableColorUtil mInstance = null;
    protected Context mApplicationContext;

    public DrawableColorUtil(Context context) {
        // Only the application context is kept, so the object does not hold on to an activity or
        // any other context passed in.
        mApplicationContext = context.getApplicationContext();
    }

    public static DrawableColorUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DrawableColorUtil(context);
        }
        return mInstance;
    }

    public Drawable getRoundColorDrawable(int colorId, int dimeSize) {
        Drawable roundedColorDrawable = new RoundedColorDrawable(ContextCompat.getColor(mApplicationContext, colorId),
                mApplicationContext.getResources().getDimensionPixelSize(dimeSize));

        return roundedColorDrawable;
    }

    /**
     * Passes 0 where the other overload passes a pixel size looked up from dimeSize, so no
     * dimension resource is needed.
     */
    public Drawable getRoundColorDrawable(int colorid) {
        Drawable roundedColorDrawable = new RoundedColorDrawable(ContextCompat.getColor(mApplicationContext, colorid),
                0);

        return roundedColorDrawable;
    }

    public Drawable getHollowRoundColorDrawable(int colorId1, int padDimeSize, int roundDimeSize, int colorId2) {
        int color1res = 0;
        int color2res = 0;
        // A zero id gives a transparent color for either the fill or the border, and no resource
        // lookup is done for it; the pad and round sizes, by contrast, must be real dimension ids
        // or the resource lookup throws.
        if (colorId1 == 0) {
            color1res = Color.TRANSPARENT;
        } else {
            color1res = ContextCompat.getColor(mApplicationContext, colorId1);
        }
        if (colorId2 == 0) {
            color2res = Color.TRANSPARENT;
        } else {
            color2res = ContextCompat.getColor(mApplicationContext, colorId2);
        }
        Drawable roundedColorDrawable = new RoundedColorDrawable(color1res, mApplicationContext.getResources()
                .getDimensionPixelSize(padDimeSize), mApplicationContext.getResources().getDimensionPixelSize(roundDimeSize),
                color2res);

        return roundedColorDrawable;
    }

    public Drawable getHalfCircleDrawable(int colorId) {
        return new HalfCircleDrawable(ContextCompat.getColor(mApplicationContext, colorId));
    }


    public StateListDrawable getClickableDrawable(int normalColor, int clickColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first state set
        // that matches; WILD_CARD matches every state, so if it were added first it would hide the
        // pressed color.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(ContextCompat.getColor(mApplicationContext, clickColor)));
        stateListDrawable.addState(StateSet.WILD_CARD,
                new ColorDrawable(ContextCompat.getColor(mApplicationContext, normalColor)));
        return stateListDrawable;
    }

    public StateListDrawable getClickableDrawable(Drawable mNormalDrawable, Drawable mClickDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Keeps the same pressed-then-default order as the color overload, for the same
        // first-match reason.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mClickDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, mNormalDrawable);
        return stateListDrawable;
    }

    /**
     * @param colorId  0 - default color
     * @param colorId2 0 - no border
     */
    public Drawable getHalfCircleDrawable(int colorId, int padDimeSize, int colorId2) {
        int color1res = 0;
        int color2res = 0;
        // A zero fill id falls back to R.color.primary rather than to transparent, unlike
        // getHollowRoundColorDrawable.
        if (colorId == 0) {
            color1res = ContextCompat.getColor(mApplicationContext, R.color.primary);
        } else {
            color1res = ContextCompat.getColor(mApplicationContext, colorId);
        }
        if (colorId2 == 0) {
            color2res = Color.TRANSPARENT;
        } else {
            color2res = ContextCompat.getColor(mApplicationContext, colorId2);
        }
        Drawable drawable = new HalfCircleDrawable(color1res, mApplicationContext.getResources()
                .getDimensionPixelSize(padDimeSize), color2res);
        return drawable;
    }

    /**
     * Identical to getHalfCircleDrawable except that the padding uses getDimensionPixelOffset,
     * which truncates instead of rounding: a 2.6px dimension gives 2 here and 3 there.
     */
    public Drawable getHalfCircleDrawableOffset(int colorId, int padDimeSize, int colorId2) {
        int color1res = 0;
        int color2res = 0;
        if (colorId == 0) {
            color1res = ContextCompat.getColor(mApplicationContext, R.color.primary);
        } else {
            color1res = ContextCompat.getColor(mApplicationContext, colorId);
        }
        if (colorId2 == 0) {
            color2res = Color.TRANSPARENT;
        } else {
            color2res = ContextCompat.getColor(mApplicationContext, colorId2);
        }
        Drawable drawable = new HalfCircleDrawable(color1res, mApplicationContext.getResources()
                .getDimensionPixelOffset(padDimeSize), color2res);
        return drawable;
    }

    /**
     * @param colorId1 0 -primary
     * @param colorId2 0 -no border
     */
    public Drawable getHollowCircleColorDrawable(int colorId1, int dimeSize, int colorId2) {
        int color1res = 0;
        int color2res = 0;
        // Zero fill means primary and zero border means transparent, the same rules as
        // getHalfCircleDrawable; the result is a CircleColorDrawable sized from dimeSize.
        if (colorId1 == 0) {
            color1res = ContextCompat.getColor(mApplicationContext, R.color.primary);
        } else {
            color1res = ContextCompat.getColor(mApplicationContext, colorId1);
        }
        if (colorId2 == 0) {
            color2res = Color.TRANSPARENT;
        } else {
            color2res = ContextCompat.getColor(mApplicationContext, colorId2);
        }
        Drawable roundedColorDrawable = new CircleColorDrawable(color1res, mApplicationContext.getResources()
                .getDimensionPixelSize(dimeSize), color2res);

        return roundedColorDrawable;
    }
}
