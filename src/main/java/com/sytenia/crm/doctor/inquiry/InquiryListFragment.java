/*
 * One tab of the inquiry list: pages of inquiries filtered by a status code and by the host's
 * inquiry type. status and index come from the arguments set by InquiryListActivity. Each page
 * request reads the host's current type, and the count in the response updates this tab's badge.
 * Tapping a row opens an instant-message chat with that patient.
 */
package com.sytenia.crm.doctor.inquiry;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListFragment;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.NimInquiryHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * Inquiry List
 */
public class InquiryListFragment extends BaseListFragment {

    private int status = 0;
    private int index = 0; // 第几个页面

    @Override
    public void initViews(View view) {
        // Without arguments both stay 0, so the fragment lists status 0 and updates the first
        // badge.
        Bundle args = getArguments();
        if (args != null) {
            status = args.getInt("status");
            index = args.getInt("index");
        }
    }

    @Override
    public int getDividerDrawableId() {
        return R.color.transparency;
    }

    @Override
    public String getUrl() {
        return "getChargesListByDoctorId";
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = getLoginParams();
        params.put("pageNo", String.valueOf(getPage()));
        params.put("pageSize", String.valueOf(getPageSize()));
        params.put("status", String.valueOf(status));
        params.put("type", String.valueOf(getHostType()));
        return params;
    }

    private int getHostType() {
        // Read at request time rather than stored, so a type change in the host applies at the
        // next load. Outside InquiryListActivity, type 0 is sent.
        FragmentActivity activity = getActivity();
        if ( activity instanceof InquiryListActivity) {
            return ((InquiryListActivity) activity).getType();

        }
        return 0;
    }

    @Override
    public void onObjectLoaded(JSONObject data) {
        FragmentActivity activity = getActivity();
        if ( activity instanceof InquiryListActivity ) {
            // The count from the list response replaces the badge for this tab's index, the same
            // badge that loadStatusCounts sets.
            int count = JsonUtil.getInt(data, "count");

            ((InquiryListActivity)activity).updateUnread(index, count);
        }
    }

    @Override
    public String getJsonListKey() {
        return "list";
    }

    @Override
    public void bindItem(View item, JSONObject json) {
        ImageView avator = (ImageView) item.findViewById(R.id.imageUrl);
        String imageUrl = JsonUtil.getString(json, "imageUrl");
        ImageLoader.loadWithOptions(getContext(), avator, imageUrl);

        ((TextView)item.findViewById(R.id.name)).setText(JsonUtil.getString(json, "name"));
        ((TextView)item.findViewById(R.id.sex)).setText(JsonUtil.getString(json, "sexName"));
        ((TextView)item.findViewById(R.id.age)).setText(CrmConfig.ageText(JsonUtil.getInt(json, "age")));
        ((TextView)item.findViewById(R.id.statusName)).setText(JsonUtil.getString(json, "statusName"));
        ((TextView)item.findViewById(R.id.patientDescribe)).setText(JsonUtil.getString(json, "patientDescribe"));
        ((TextView)item.findViewById(R.id.adviceWayName)).setText(JsonUtil.getString(json, "adviceWayName"));
        ((TextView)item.findViewById(R.id.createTimeStr)).setText(JsonUtil.getString(json, "createTimeStr"));

        item.setOnClickListener(v -> {
            // The account is read on click from the row's JSON and passed to NimInquiryHelper to
            // open the chat.
            String patientImAccount = JsonUtil.getString(json, "patientImAccount");
            NimInquiryHelper.startChatWithUser(getContext(), patientImAccount);
        });

    }

    @Override
    public int getItemLayoutId() {
        return R.layout.inquiry_item;
    }

}
