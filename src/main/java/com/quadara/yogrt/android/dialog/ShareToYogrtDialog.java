/*
 * Shows a dialog with a text, an optional image read from a file, and a share button that calls a
 * caller-supplied callback and then dismisses the dialog. The four-argument show stores the image
 * path, text and callback in fields before handing off to the fragment's own show. onCreateView
 * reads those fields when it builds the view, so they must be set before the view is created.
 */
package com.quadara.yogrt.android.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadara.yogrt.android.fragment.BaseDialogFragment;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.ImageFileUtils;

import java.io.File;

public class ShareToYogrtDialog extends BaseDialogFragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_sharetoyogrt, container);
        TextView tv = (TextView) v.findViewById(R.id.sharetoyogrt_content);
        tv.setText(mContent);
        // The image view is only filled when a path is given; a null or empty path leaves it as
        // the layout defines it.
        if (!TextUtils.isEmpty(mImagePath)) {
            ImageView img = (ImageView) v.findViewById(R.id.sharetoyogrt_image);
            img.setImageBitmap(ImageFileUtils.getBitmap(new File(mImagePath)));
        }
        v.findViewById(R.id.sharetoyogrt_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogCallback != null) {
                    dialogCallback.onClick(ShareToYogrtDialog.this);
                }
                // Dismissal happens whether or not a callback was supplied, and only after the
                // callback returns.
                dismiss();
            }
        });
        return v;
    }

    private String mImagePath;
    private String mContent;
    private DialogCallback dialogCallback;

    public void show(FragmentManager manager, String imagePath, String content, DialogCallback dialogCallback) {
        mImagePath = imagePath;
        mContent = content;
        this.dialogCallback = dialogCallback;
        show(manager, "");
    }


}
