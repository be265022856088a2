package com.quadara.yogrt.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quadara.yogrt.android.sdk.R;

/**
 * Shows the offline (ATM) payment: the payment code and the price, or why the request failed
 */
public class PayATMUIFragment extends DialogFragment {
    private static final String TAG = "PayATMUIFragment";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public void show(FragmentManager manager, String title, String message) {
        if (isAdded()) {
            // already on screen: show the new text in the same dialog
            getArguments().putString(ARG_TITLE, title);
            getArguments().putString(ARG_MESSAGE, message);
            AlertDialog dialog = (AlertDialog) getDialog();
            if (dialog != null) {
                dialog.setTitle(title);
                dialog.setMessage(message);
            }
            return;
        }
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        setArguments(args);
        show(manager, TAG);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // the payment may end without the dialog ever shown: nothing to dismiss then
        if (isAdded()) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the SDK's screen is hidden behind the dialog: leave it too
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                })
                .create();
    }
}
