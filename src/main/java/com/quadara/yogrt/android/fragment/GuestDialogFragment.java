/*
 * Dialog with two choices, Facebook login or guest login, that callers open through show(manager,
 * fbCallback, guestCallback), which stores both callbacks before showing. onCreateView gives both
 * buttons a grey half-circle clickable background. onClick runs the matching callback, if one was
 * given, and then dismisses the dialog.
 */
package com.quadara.yogrt.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.yogrt.android.dialog.DialogCallback;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.widget.CustomButton2View;

public class GuestDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private DialogCallback mFBCallback;
    private DialogCallback mGuestCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_guest, container);

        CustomButton2View fb = (CustomButton2View) v.findViewById(R.id.btn_fb_login);
        fb.setOnClickListener(this);
        CustomButton2View guest = (CustomButton2View) v.findViewById(R.id.btn_guest_login);
        guest.setOnClickListener(this);

        // The two buttons get identical but separately built drawables, so they never share one
        // drawable's state.
        Drawable fbDraw = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawableOffset(R.color.grey_d7, R.dimen.padding_1dp, 0),
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawableOffset(R.color.grey_cc, R.dimen.padding_1dp, 0));

        Drawable guestDraw = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawableOffset(R.color.grey_d7, R.dimen.padding_1dp, 0),
                DrawableColorUtil.getInstance(getContext())
                        .getHalfCircleDrawableOffset(R.color.grey_cc, R.dimen.padding_1dp, 0));


        // setBackground exists from API 16, and older devices fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fb.setBackground(fbDraw);
            guest.setBackground(guestDraw);
        } else {
            fb.setBackgroundDrawable(fbDraw);
            guest.setBackgroundDrawable(guestDraw);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // A null callback is skipped, and either button always dismisses the dialog after its
        // callback, if any, has run.
        if (v.getId() == R.id.btn_fb_login) {
            if (mFBCallback != null) {
                mFBCallback.onClick(this);
            }
            dismiss();
        } else if (v.getId() == R.id.btn_guest_login) {
            if (mGuestCallback != null) {
                mGuestCallback.onClick(this);
            }
            dismiss();
        }
    }

    /**
     * onClick reads only these fields, so calling the inherited show(manager, tag) directly leaves
     * the callbacks as they were, and if none was ever set the buttons only dismiss; the tag
     * passed here is an empty string.
     */
    public void show(FragmentManager manager, DialogCallback fbCallback, DialogCallback guestCallback) {
        mFBCallback = fbCallback;
        mGuestCallback = guestCallback;
        show(manager, "");
    }
}
