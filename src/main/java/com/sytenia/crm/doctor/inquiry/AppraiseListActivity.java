/*
 * Shows a paged list of the logged-in doctor's patient reviews. Each row has the reviewer name,
 * review time, star score and text. The base list class drives loading: it calls getRequestParams
 * for each page, reads rows from the "commentList" key and passes each one to bindItem. onResult
 * fills in the average-score header.
 */
package com.sytenia.crm.doctor.inquiry;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 评价列表
 */
public class AppraiseListActivity extends BaseListActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.inquiry_appraise_activity;
    }

    @Override
    protected void initViews() {
        setTitleText("我的评价");
    }

    @Override
    public String getApiName() {
        return "commentList";
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = getLoginParams();
        // The doctor id sent is the userId already in the login params, so the list is for the
        // logged-in account.
        params.put("crmDoctorId", String.valueOf(params.get("userId")));
        // The server page is one lower than getPageIndex(): page 1 is sent as "0".
        params.put("pageNo", String.valueOf(getPageIndex()-1));
        params.put("pageSize", String.valueOf(getPageSize()));
        return params;
    }

    @Override
    protected String getListKey() {
        return "commentList";
    }

    @Override
    public void bindItem(View item, JSONObject json) {
        ((TextView)item.findViewById(R.id.userName)).setText(JsonUtil.getString(json, "userName"));
        ((TextView)item.findViewById(R.id.patientReviewTime)).setText(DateUtil.formatDateTime(JsonUtil.getLong(json, "patientReviewTime")));
        ((RatingBar)item.findViewById(R.id.rat)).setRating(JsonUtil.getInt(json, "patientScore"));
        ((TextView)item.findViewById(R.id.patientReview)).setText(JsonUtil.getString(json, "patientReview"));
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.inquiry_appraise_item;
    }

    @Override
    public void onResult(JSONObject json) {
        // When avgScore equals the placeholder text, the header stays as laid out. Any other
        // value, including a number string, unhides pjtop and is shown as is.
        String score = JsonUtil.getString(json, "avgScore");
        if (!"暂无评分".equals(score)) {

            findViewById(R.id.pjtop).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.avgScoreV)).setText(score);
        }
    }
}
