/*
 * Lets the user choose how to pay for one product. The arguments give a Google product id and an
 * origin id, and every SDK product with that Google id reveals the button for its pay type and
 * records its ProductInfo and price. Clicking a pay button schedules YogrtSdk2.createOrder for the
 * recorded product 300 ms later and finishes the activity immediately; the back button only
 * finishes it. Missing arguments or an empty Google id finish the activity and return no view.
 */
package com.quadara.yogrt.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.PayUtils;

import java.util.List;

public class ChoosePayTypeFragment extends Fragment implements View.OnClickListener {

    private View mPayBySms;
    private View mPayByGoogle;
    private View mPayByMog;
    private View mBack;
    private TextView mPriceTitle;
    private String mGoogleId;
    private String mPrice;
    /**
     * Each of these stays null when no matching product has that type.
     */
    private ProductInfo mGoogleProductInfo;
    private ProductInfo mSmsProductInfo;
    private ProductInfo mMogProductInfo;
    private String mOrigenId;
    /**
     * Created in onCreateView. createOrder posts only when it exists.
     */
    private Handler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        Bundle arg = getArguments();
        // With no arguments there is no product to look up, so the activity closes before any view
        // is set up.
        if (arg == null) {
            getActivity().finish();
            return null;
        }
        mHandler = new Handler();
        mGoogleId = arg.getString("payment2_googleId");
        mOrigenId = arg.getString("payment2_orgineId");
        initView(view);
        if (TextUtils.isEmpty(mGoogleId)) {
            Log.e("GameSdk", "mGoogleId==null");
            getActivity().finish();
            return null;
        }
        List<ProductInfo> list = YogrtSdk2.getInstance().getProductList();
        // For example, two entries with id "x", one Google type and one SMS type, show both
        // buttons, and mPrice comes from whichever is later in the list. A later entry of the same
        // type replaces the earlier ProductInfo.
        if (list != null && list.size() > 0) {
            for (ProductInfo productInfo : list) {
                if (mGoogleId.equals(productInfo.getGoogleProductID())) {
                    mPrice = productInfo.getPrice();
                    if (productInfo.getType() == PayUtils.PAY_TYPE_GOOGLE) {
                        mGoogleProductInfo = productInfo;
                        mPayByGoogle.setVisibility(View.VISIBLE);
                    } else if (productInfo.getType() == PayUtils.PAY_TYPE_SMS) {
                        mPayBySms.setVisibility(View.VISIBLE);
                        mSmsProductInfo = productInfo;
                    } else if (productInfo.getType() == PayUtils.PAY_TYPE_MOG) {
                        mPayByMog.setVisibility(View.VISIBLE);
                        mMogProductInfo = productInfo;
                    }

                }
            }
        }
        initData();
        return view;
    }

    private void initData() {
        // mPrice is still null when nothing matched, and it is formatted into coins_price as it
        // is.
        mPriceTitle.setText(getResources().getString(R.string.coins_price, mPrice));
    }

    private void initView(View view) {
        mPayBySms = view.findViewById(R.id.btn_choose_sms);
        mPayByGoogle = view.findViewById(R.id.btn_choose_google);
        mPayByMog = view.findViewById(R.id.btn_choose_balance);
        mBack = view.findViewById(R.id.image_back);
        mPriceTitle = (TextView) view.findViewById(R.id.txt_coins);
        // Each payment button gets a half-circle background tinted with its own color.
        Drawable drawable_sms = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.yellow);
        Drawable drawable_google = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.text_content);
        Drawable drawable_mog = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.blue_dark);
        DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary_dark);
        mPayBySms.setBackgroundDrawable(drawable_sms);
        mPayByGoogle.setBackgroundDrawable(drawable_google);
        mPayByMog.setBackgroundDrawable(drawable_mog);
        mPayByGoogle.setOnClickListener(this);
        mPayBySms.setOnClickListener(this);
        mPayByMog.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_choose_sms) {
            createOrder(mSmsProductInfo);
        } else if (id == R.id.btn_choose_google) {
            createOrder(mGoogleProductInfo);
        } else if (id == R.id.btn_choose_balance) {
            createOrder(mMogProductInfo);
        }
        if (getActivity() != null)
            getActivity().finish();
    }

    /**
     * info is captured by the runnable. The call runs on the handler's looper after the 300 ms
     * delay.
     */
    private void createOrder(final ProductInfo info) {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    YogrtSdk2.getInstance().createOrder(mOrigenId, info);
                }
            }, 300);
        }
    }
}
