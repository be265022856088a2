/*
 * Lets the user pick a country dialing code from the list CountryManager supplies, shown in a
 * RecyclerView. onCreateView takes the current code from saved state, then from the arguments,
 * then from a fixed fallback, and gives it to the adapter. Tapping a row reports that row's code
 * to the callback set through register and pops this fragment. The callback has to be registered
 * right after the fragment is added, as RegisterPhoneFragment does; otherwise a pick only closes
 * the list and reports nothing.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quadara.yogrt.android.entity.Country;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.CountryManager;
import com.quadara.yogrt.android.utils.Tools;

import java.util.ArrayList;

public class RegisterCountryFragment extends BaseDialogFragment implements View.OnClickListener {
    View theEditTextBg;
    private onChangeCountryCodeCallback mCallback;
    RecyclerView mResultRecycle;
    View mSearchClear;

    EditText mSearchEdit;

    View mEmptyResult;

    RegisterCountryCodeAdapter mAdapter;
    /**
     * The code the screen opened with. onSaveInstanceState keeps it across recreation under the
     * same "country_code" key the arguments use.
     */
    private String mLastCode;
    ArrayList<Country> mData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Saved state wins over arguments so a recreated fragment keeps its code; if both are
        // empty or missing, the code falls back to "+86".
        if (savedInstanceState != null) {
            mLastCode = savedInstanceState.getString("country_code");
        } else if (getArguments() != null){
            mLastCode = getArguments().getString("country_code");
        }

        if (TextUtils.isEmpty(mLastCode)) {
            mLastCode = "+86";
        }

        View view = inflater.inflate(R.layout.fragment_selectcountry, container, false);
        // The minimum width is the display width minus one margin on each side; for example, a
        // 1080 px display with a 32 px margin gives 1016 px.
        view.setMinimumWidth(Tools.getDisplaySize(getContext()).x - getResources().getDimensionPixelSize(R.dimen.margin) * 2);

        mResultRecycle = (RecyclerView)view.findViewById(R.id.country_recycler);

        mResultRecycle.setHasFixedSize(true);
        mResultRecycle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new RegisterCountryCodeAdapter(getContext(), new RegisterCountryCodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Country bean) {
                Intent result = new Intent();
                result.putExtra("country_code", bean.getCountryCode());
                result.putExtra("phone_match", bean.getCountryPhoneMatch());
                result.putExtra("phone_min_length", bean.getMinLength());

                // mCallback stays null unless register was called; the fragment is popped either
                // way.
                if (mCallback != null) {
                    mCallback.onChangeCountryCode(bean.getCountryCode());
                }
                FragmentSwitcher.popbackFragment(getActivity());
            }
        });
        mAdapter.setLastCode(mLastCode);

        mResultRecycle.setAdapter(mAdapter);

        mAdapter.setNewDate(CountryManager.getCountryList(getContext()), "");
        return view;
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            // mAdapter is created only in onCreateView, so it is null if the view was never built.
            mAdapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("country_code", mLastCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }

        }
    }

    public void register(onChangeCountryCodeCallback callback) {
        this.mCallback = callback;
    }

    public interface onChangeCountryCodeCallback {
        void onChangeCountryCode(String countryCode);
    }
}
