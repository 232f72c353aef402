/*
 * Lists the special prices set for one patient, whose id comes from NimUtil.getPatientId, using
 * the list machinery of BaseListFragment. getUrl and getApiParams define the
 * listSpecialPatientPrice request, and bindItem fills each row. Tapping a price opens
 * CustomPriceSettingActivity with the patient id and that price. The list reloads on every resume
 * after the first, so changes made there appear.
 */
package com.sytenia.crm.doctor.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.nim.NimUtil;

import java.util.Map;

import org.json.JSONObject;

public class SeparateCustomPriceFragment extends BaseListFragment {
    /**
     * Set to false by the first onResume, so only later resumes, such as returning from the price
     * setting screen, call refresh.
     */
    private boolean firstResume = true;
    private int inquiryId;

    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Read once here; both the patientIds request value and the inquiry_id extra use this
        // stored id.
        this.inquiryId = this.getPatientId();
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    private int getPatientId() {
        return NimUtil.getPatientId(getActivity());
    }

    @Override
    public int getDividerDrawableId() {
        return R.color.transparency;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.firstResume) {
            this.firstResume = false;
        } else {
            this.refresh();
        }

    }

    private void bindPrice(View parentView, final Context context, final String specialPrice) {
        // For a price of "99" the text is "¥ 99". The span covers index 0 to 1, which shrinks only
        // the ¥ sign to 60%.
        String text = String.format("¥ %s", specialPrice);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new RelativeSizeSpan(0.6F), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)parentView.findViewById(R.id.specialPrice)).setText(ss);
        parentView.findViewById(R.id.special_price_parent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The extra carries the raw price string, e.g. "99", not the formatted "¥ 99".
                SeparateCustomPriceFragment.this.startActivity((new Intent(context,CustomPriceSettingActivity.class)).putExtra("inquiry_id",inquiryId).putExtra("special_price",specialPrice));
            }
        });
    }

    @Override
    public String getUrl() {
        return "listSpecialPatientPrice";
    }

    @Override
    public Map<String, String> getApiParams() {
        // The login parameters are extended with the single patient id, e.g. patientIds=42 when
        // the id is 42.
        Map<String, String> params = this.getLoginParams();
        params.put("patientIds", String.valueOf(this.inquiryId));
        return params;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_custom_price_fragment;
    }

    @Override
    public void bindItem(View itemView, JSONObject data) {
        this.bindPrice(itemView, this.activity, JsonUtil.getString(data, "specialPrice"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_custom_price_fragment;
    }
}
