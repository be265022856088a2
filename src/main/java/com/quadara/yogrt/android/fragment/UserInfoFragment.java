/*
 * Shows the account held in the SDK's current access token: its uid, a name label, a password line
 * for guests, and an avatar image. onCreateView reads the token, styles the label and avatar by
 * account type, and registers mCallback with the SDK. onCreateView pairs that registration with
 * the unregister call in onDestroy. When the token changes, mCallback restyles the label on the UI
 * thread and calls updateAvatar. updateAvatar replaces the AsyncTask in mAsyncTask and stores the
 * decoded image in the static mAvatarBitmap, which getUserImage returns and onDestroyView
 * recycles. onClick handles feedback, account binding and logout.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.IYogrtListener;
import com.quadara.yogrt.android.IYogrtListenerStub;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.ImageFileUtils;
import com.quadara.yogrt.android.utils.Logger;
import com.quadara.yogrt.android.widget.CircleBitmapDrawable;
import com.quadara.yogrt.android.widget.CircleColorDrawable;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomTextView;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

public final class UserInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and outlives any one view. Each new load replaces
     * it, and getUserImage returns it.
     */
    private static Bitmap mAvatarBitmap;

    /**
     * The avatar load started most recently. updateAvatar and onDestroyView cancel it.
     */
    private AsyncTask mAsyncTask;
    /**
     * The same key is used for the arguments bundle and for saved instance state.
     */
    public static final String BUNDLE_GAME_NAME = "bundle_name";

    private ImageView mImageAvatar;
    private CustomButton2View btnSave;
    private TextView mTitle;
    private TextView mPsw;
    private CustomTextView mTxtName;
    /**
     * Disabled, pressed and default backgrounds for the name label in guest mode. It is built once
     * in onCreateView and reused by mCallback.
     */
    private StateListDrawable mLoginDrawable;

    private String mGameName;

    /**
     * mCallback replaces this on token changes. updateAvatar's background task and the feedback
     * text read it.
     */
    AccessToken mAccessToken = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving it lets a recreated fragment keep its game name, because onCreateView reads saved
        // state before arguments.
        outState.putString(BUNDLE_GAME_NAME, mGameName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        mAccessToken = YogrtSdk2.getInstance().getAccessToken();

        // With no token there is nothing to show, so the host activity is finished and no view is
        // returned.
        if (mAccessToken == null) {
            getActivity().finish();
            return null;
        }

        // Saved state wins over arguments. If both are absent, mGameName stays null and the
        // feedback text shows "Game : null".
        if (savedInstanceState != null) {
            mGameName = savedInstanceState.getString(BUNDLE_GAME_NAME);
        } else if (getArguments() != null) {
            mGameName = getArguments().getString(BUNDLE_GAME_NAME);
        }

        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        view.findViewById(R.id.logout).setOnClickListener(this);

        mTitle = (TextView) view.findViewById(R.id.txt_title);
        mPsw = (TextView) view.findViewById(R.id.txt_password);

        mImageAvatar = (ImageView) view.findViewById(R.id.image_avatar);

        mTxtName = (CustomTextView) view.findViewById(R.id.txt_name);
        Drawable mNextNormalDrawable = DrawableColorUtil.getInstance(getContext())
                .getHalfCircleDrawable(R.color.primary);
        Drawable mNextClickDrawable = DrawableColorUtil.getInstance(getContext())
                .getHalfCircleDrawable(R.color.primary_dark);
        Drawable mNextEnableDrawable = DrawableColorUtil.getInstance(getContext())
                .getHalfCircleDrawable(R.color.grey_d7,
                        R.dimen.padding_1dp, 0);

        mLoginDrawable = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches. The disabled entry therefore
        // comes first and the empty-set default comes last, since an empty set matches every state
        // and would hide the entries after it.
        mLoginDrawable.addState(new int[] { -android.R.attr.state_enabled },
                mNextEnableDrawable);
        mLoginDrawable.addState(new int[] { android.R.attr.state_pressed }, mNextClickDrawable);
        mLoginDrawable.addState(new int[] {}, mNextNormalDrawable);

        // For guests, the label becomes an enabled button showing the upgrade text, and onClick
        // opens the binding flow from it. The avatar is a fixed icon, and nothing is downloaded.
        if ("GUEST".equals(mAccessToken.getType())) {
            mTxtName.setOnClickListener(this);
            mTxtName.setEnabled(true);

            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mTxtName.setBackground(mLoginDrawable);
            } else {
                mTxtName.setBackgroundDrawable(mLoginDrawable);
            }

            mTxtName.setText(getResources().getString(R.string.upgrade));
            mTxtName.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.white));
            mImageAvatar.setImageResource(R.mipmap.icon_gust_profile);
        } else {
            // For other account types, the label loses its background, is disabled and shows the
            // name. A grey circle sits behind the avatar while updateAvatar fetches the profile
            // image.
            mTxtName.setBackgroundResource(0);
            mTxtName.setEnabled(false);
            mTxtName.setText(mAccessToken.getName());
            mTxtName.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.orange));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mImageAvatar.setBackground(new CircleColorDrawable(ContextCompat.getColor(getContext(),
                        R.color.grey_d7)));
            } else {
                mImageAvatar.setBackgroundDrawable(new CircleColorDrawable(ContextCompat
                        .getColor(getContext(),
                        R.color.grey_d7)));
            }
            updateAvatar();
        }
        mTitle.setText("ID: " + mAccessToken.getUid());
        // The password line appears only for guest tokens that carry a password. Otherwise it is
        // removed from the layout.
        if (mAccessToken.getPassword() != null && mAccessToken.getType().equals("GUEST")) {
            mPsw.setVisibility(View.VISIBLE);
            mPsw.setText("Psw: " + mAccessToken.getPassword());
        } else {
            mPsw.setVisibility(View.GONE);
        }

        YogrtSdk2.getInstance().registerListener(mCallback);
        view.findViewById(R.id.btn_choose_history).setOnClickListener(this);
        view.findViewById(R.id.btn_choose_phone).setOnClickListener(this);
        return view;
    }

    public static Bitmap getUserImage() {
        return mAvatarBitmap;
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets a running download finish, but a cancelled AsyncTask delivers
        // onCancelled instead of onPostExecute, so the result is never applied to the destroyed
        // view.
        if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(false);
        }
        if (mAvatarBitmap != null) {
            // The static reference is kept after recycling. onPostExecute's isRecycled check is
            // what stops a second recycle on the next load.
            mAvatarBitmap.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        YogrtSdk2.getInstance().unregisterListener(mCallback);
        mAsyncTask = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The history button has no action.
        if (id == R.id.btn_choose_history) {
            // no action
        } else if (id == R.id.btn_choose_phone) {
            // Builds a text with the game name, SDK version, uid, name and token type, and sends
            // it through Logger.sendLog with a fixed subject. Any exception is printed and
            // swallowed, so a failed send cannot crash the screen.
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@sdk.example"});
                String switchInfo = "Game : " + mGameName + "\n";
                switchInfo += "SDK Version : " + "2.2.0.9" + "\n";
                switchInfo += "UID : " + mAccessToken.getUid() + "\n";
                switchInfo += "Name : " + mAccessToken.getName() + "\n";
                switchInfo += "Type : " + mAccessToken.getType() + "\n";
                Logger.sendLog(getActivity().getApplicationContext(), new String[] { "developer@sdk.example" }, switchInfo,
                        "Feedback from:GameSdk ");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.txt_name) {
            // binding_account tells HomeFragment to run as account binding for the current guest.
            Bundle bundle = new Bundle();
            bundle.putBoolean("binding_account", true);
            FragmentSwitcher.addFragment(getActivity(), HomeFragment.class, this, bundle);
        } else if (id == R.id.logout) {
            // The SDK logout is requested at once. The Facebook logout and the finishing of the
            // activity wait until facebookInit reports that the Facebook SDK is initialized.
            YogrtSdk2.getInstance().requestLogout();
            YogrtSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    LoginManager.getInstance().logOut();
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * The SDK calls this when the access token changes, as long as the fragment is registered.
     */
    private IYogrtListener mCallback = new IYogrtListenerStub() {

        @Override
        public void onTokenChange(final AccessToken token) {
            // Null tokens are ignored, as are calls that arrive after the fragment has left its
            // activity.
            if (token == null || getActivity() == null) {
                return;
            }
            // The callback may arrive off the main thread, so views are touched only inside
            // runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    mTxtName.setText(token.getName());
                    if ("GUEST".equals(token.getType())) {
                        mTxtName.setOnClickListener(UserInfoFragment.this);
                        mTxtName.setEnabled(true);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mTxtName.setBackground(mLoginDrawable);
                        } else {
                            mTxtName.setBackgroundDrawable(mLoginDrawable);
                        }
                        // In this path the guest label reads "LOGIN" rather than the upgrade
                        // string used in onCreateView. The avatar is reloaded for every account
                        // type, guests included.
                        mTxtName.setText("LOGIN");
                        mTxtName.setTextColor(ContextCompat.getColor(mTxtName.getContext(),
                                R.color.white));
                    } else {
                        mTxtName.setBackgroundResource(0);
                        mTxtName.setEnabled(false);
                        mTxtName.setText(token.getName());
                        mTxtName.setTextColor(ContextCompat.getColor(mTxtName.getContext(),
                                R.color.orange));
                    }

                    updateAvatar();
                }
            });
        }
    };

    /**
     * Fetches the bitmap for the token's profile URL on a background thread and shows it as a
     * circle. An earlier load is cancelled first so its result cannot overwrite the newer one.
     */
    private void updateAvatar() {
        if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(false);
        }

        mAsyncTask = new AsyncTask<Object, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... objs) {
                Bitmap ret = null;
                // A null activity means the fragment is detached, so no load is attempted and null
                // is returned.
                if (getActivity() != null) {
                    String url = mAccessToken.getProfileUrl();
                    ret = ImageFileUtils.getBitmap(getActivity(), url);
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Bitmap ret) {
                super.onPostExecute(ret);
                if (getActivity() != null) {
                    // The ImageView is cleared before the old bitmap is recycled so the view never
                    // draws a recycled bitmap. The new result is stored even when it is null, and
                    // a null result leaves the ImageView as it was.
                    if (mAvatarBitmap != null && !mAvatarBitmap.isRecycled()) {
                        mImageAvatar.setImageBitmap(null);
                        mAvatarBitmap.recycle();
                    }
                    mAvatarBitmap = ret;
                    if (ret != null) {
                        mImageAvatar.setImageDrawable(new CircleBitmapDrawable(mAvatarBitmap, 0));
                    }
                } else {
                    // When detached, nothing will show the bitmap, so it is recycled at once.
                    if (ret != null && !ret.isRecycled()) {
                        ret.recycle();
                    }
                }
            }
        };
        mAsyncTask.execute();
    }
}
