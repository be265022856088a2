/*
 * The SDK's single screen, driven by intents. Each static helper builds an explicit intent with an
 * action string and its data and starts this activity. onCreate, or onNewIntent when the activity
 * is already running, sends the intent to handleIntent, which either shows a fragment through
 * FragmentSwitcher or hands the work to the Yogrt2ActivityCycle created in onCreate. Activity
 * results go to that cycle first and then to the Facebook CallbackManager.
 */
package com.quadara.yogrt.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.fragment.ChoosePayTypeFragment;
import com.quadara.yogrt.android.fragment.FragmentSwitcher;
import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.fragment.MogCarPayFragment;
import com.quadara.yogrt.android.fragment.RechargeHistoryFragment;
import com.quadara.yogrt.android.fragment.UserInfoFragment;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.Logger;
import com.quadara.yogrt.android.utils.PayUtils;
import com.facebook.CallbackManager;

/**
 * The SDK's one screen: login, account, recharge history, payment and Facebook sharing.
 * The static methods start it with what to do; it does it in onCreate (or onNewIntent).
 */
public class Yogrt2Activity extends FragmentActivity {
    private static final String TAG = "Yogrt2Activity";

    /**
     * Keys for this activity's own intent; the fragments receive their data under their own
     * literal keys, set in handleIntent.
     */
    private static final String EXTRA_ACTION = "yogrt_action";
    private static final String EXTRA_ORGINE_ID = "orgineId";
    private static final String EXTRA_PRODUCT_ID = "productId";
    private static final String EXTRA_GOOGLE_ID = "googleId";
    private static final String EXTRA_FILE_PATH = "filePath";
    private static final String EXTRA_LINK = "link";
    private static final String EXTRA_IMAGE_URL = "imageUrl";

    /**
     * Values of EXTRA_ACTION; a missing or unknown action makes handleIntent do nothing, which
     * leaves an empty container.
     */
    private static final String ACTION_LOGIN = "login";
    private static final String ACTION_MORE = "more";
    private static final String ACTION_CREATE_ORDER = "create_order";
    private static final String ACTION_MOG_PAY = "mog_pay";
    private static final String ACTION_CHOOSE_PAY = "choose_pay";
    private static final String ACTION_SHARE_IMAGE = "share_image";
    private static final String ACTION_SHARE_LINK = "share_link";
    private static final String ACTION_INVITE_FRIENDS = "invite_friends";

    private CallbackManager mCallbackManager;
    private Yogrt2ActivityCycle mActivityCycle;

    public static void requestLogin(Activity activity) {
        activity.startActivity(newIntent(activity, ACTION_LOGIN));
    }

    public static void requestMore(Activity activity) {
        activity.startActivity(newIntent(activity, ACTION_MORE));
    }

    public static void createOrder(Activity activity, String orgineId, ProductInfo product) {
        Intent intent;
        // Only the mog product type asks for a card first; every other type goes straight to order
        // creation. Both paths carry the product id and the orgineId.
        if (product.getType() == PayUtils.PAY_TYPE_MOG) {
            // mogplay: the card number is asked first
            intent = newIntent(activity, ACTION_MOG_PAY);
        } else {
            intent = newIntent(activity, ACTION_CREATE_ORDER);
        }
        intent.putExtra(EXTRA_PRODUCT_ID, product.getId());
        intent.putExtra(EXTRA_ORGINE_ID, orgineId);
        activity.startActivity(intent);
    }

    public static void createOrder2(Activity activity, String orgineId, String googleId) {
        // Only the Google id goes along; ChoosePayTypeFragment receives it and the orgineId from
        // handleIntent.
        Intent intent = newIntent(activity, ACTION_CHOOSE_PAY);
        intent.putExtra(EXTRA_GOOGLE_ID, googleId);
        intent.putExtra(EXTRA_ORGINE_ID, orgineId);
        activity.startActivity(intent);
    }

    public static void shareImage(Activity activity, String filePath) {
        Intent intent = newIntent(activity, ACTION_SHARE_IMAGE);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        activity.startActivity(intent);
    }

    public static void shareLink(Activity activity, String link) {
        Intent intent = newIntent(activity, ACTION_SHARE_LINK);
        intent.putExtra(EXTRA_LINK, link);
        activity.startActivity(intent);
    }

    public static void inviteFriends(Activity activity, String appLink, String imageUrl) {
        Intent intent = newIntent(activity, ACTION_INVITE_FRIENDS);
        // The app link uses the same extra key as shareLink's link; the two are kept apart by
        // their actions.
        intent.putExtra(EXTRA_LINK, appLink);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        activity.startActivity(intent);
    }

    private static Intent newIntent(Activity activity, String action) {
        // The action travels in an extra, not as the intent's action, so the explicit component
        // alone picks this activity.
        Intent intent = new Intent(activity, Yogrt2Activity.class);
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yogrt);
        // The cycle is made before handleIntent because the order, share and invite branches call
        // it. It is made again on each re-creation.
        mActivityCycle = new Yogrt2ActivityCycle();
        mActivityCycle.onCreate(this);
        // after a re-creation the fragments come back by themselves and the work is under way
        if (savedInstanceState == null) {
            // Skipping a restored instance also keeps an order or share from being started twice.
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this newest request instead of the one that
        // first started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getStringExtra(EXTRA_ACTION);
        Logger.i(TAG, "action:" + action);
        // Logged in means only that the SDK holds a non-null access token; without one, login and
        // more both open HomeFragment.
        boolean logined = YogrtSdk2.getInstance().getAccessToken() != null;
        if (ACTION_LOGIN.equals(action)) {
            if (logined) {
                Bundle arg = new Bundle();
                // The game name shown is the host app's label, read from its application info.
                arg.putString(UserInfoFragment.BUNDLE_GAME_NAME,
                        getApplicationInfo().loadLabel(getPackageManager()).toString());
                FragmentSwitcher.replaceFragment(this, UserInfoFragment.class, arg);
            } else {
                FragmentSwitcher.replaceFragment(this, HomeFragment.class);
            }
        } else if (ACTION_MORE.equals(action)) {
            if (logined) {
                FragmentSwitcher.replaceFragment(this, RechargeHistoryFragment.class);
            } else {
                FragmentSwitcher.replaceFragment(this, HomeFragment.class);
            }
        } else if (ACTION_MOG_PAY.equals(action)) {
            Bundle arg = new Bundle();
            // A missing product id becomes 0.
            arg.putInt("productId", intent.getIntExtra(EXTRA_PRODUCT_ID, 0));
            arg.putString("orgineId", intent.getStringExtra(EXTRA_ORGINE_ID));
            FragmentSwitcher.replaceFragment(this, MogCarPayFragment.class, arg);
        } else if (ACTION_CREATE_ORDER.equals(action)) {
            // The product is looked up again by id here, because only the id travelled in the
            // intent; the third argument is passed as null.
            ProductInfo product = YogrtSdk2.getInstance().getProductInfo(intent.getIntExtra(EXTRA_PRODUCT_ID, 0));
            getActivityCycle().createOrder(product, intent.getStringExtra(EXTRA_ORGINE_ID), null);
        } else if (ACTION_CHOOSE_PAY.equals(action)) {
            Bundle arg = new Bundle();
            // ChoosePayTypeFragment reads these "payment2_" keys, which are not the same as the
            // activity's own extra keys.
            arg.putString("payment2_googleId", intent.getStringExtra(EXTRA_GOOGLE_ID));
            arg.putString("payment2_orgineId", intent.getStringExtra(EXTRA_ORGINE_ID));
            FragmentSwitcher.replaceFragment(this, ChoosePayTypeFragment.class, arg);
        } else if (ACTION_SHARE_IMAGE.equals(action)) {
            getActivityCycle().shareImage(intent.getStringExtra(EXTRA_FILE_PATH));
        } else if (ACTION_SHARE_LINK.equals(action)) {
            getActivityCycle().shareLink(intent.getStringExtra(EXTRA_LINK));
        } else if (ACTION_INVITE_FRIENDS.equals(action)) {
            getActivityCycle().inviteFriends(intent.getStringExtra(EXTRA_LINK), intent.getStringExtra(EXTRA_IMAGE_URL));
        }
    }

    public CallbackManager getCallbackManager() {
        // Made on first use and then reused, so every Facebook flow of this activity shares one
        // CallbackManager, the one onActivityResult feeds.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        return mCallbackManager;
    }

    public Yogrt2ActivityCycle getActivityCycle() {
        return mActivityCycle;
    }

    /**
     * Hides (or shows again) the SDK's screen, so that a dialog stays alone over the game
     */
    public void hideActivity(boolean hide) {
        // GONE takes the container out of the layout as well as hiding it.
        findViewById(R.id.fragment_container).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cycle gets the result first; only when it reports the result as not handled does the
        // Facebook callback manager get it.
        if (!mActivityCycle.handleActivityResult(requestCode, resultCode, data)) {
            getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The cycle is cleaned up before super.onDestroy, while the activity is still usable.
        mActivityCycle.onDestroy(this);
        super.onDestroy();
    }
}
