package com.quadara.yogrt.android.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the SDK's dialogs: shown with show(manager, tag), or added in
 * fragment_container like a page by FragmentSwitcher
 */
public class BaseDialogFragment extends DialogFragment {
}
