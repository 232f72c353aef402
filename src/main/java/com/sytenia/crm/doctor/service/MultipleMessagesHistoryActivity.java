/*
 * Pages through the history of group messages from batchSendMsgList, leaving the request and the
 * list to BaseListActivity and supplying only the endpoint, the "msgList" key, layouts, paging
 * parameters and row binding. Each row shows the send time, the recipients and the content. Its
 * resend button opens CreateMultipleMessagesActivity, prefilled with that message's ids and text.
 */
package com.sytenia.crm.doctor.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.wedgit.ExpandableTextView;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;

import java.util.Map;

import org.json.JSONObject;

public class MultipleMessagesHistoryActivity extends BaseListActivity {
    @Override
    public String getUrl() {
        return "batchSendMsgList";
    }


    @Override
    protected String getListKey() {
        return "msgList";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("群发历史");
    }

    @Override
    public int getDividerDrawableId() {
        return R.color.transparency;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_message_history;
    }

    @Override
    public Map<String, String> getRequestParams() {
        // Page index and size come from the base list, so each page request carries its own
        // position on top of the login params.
        Map<String, String> parms = getLoginParams();
        parms.put("pageNo", String.valueOf(getPageIndex()));
        parms.put("pageSize", String.valueOf(getPageSize()));
        return parms;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_multiple_history;
    }

    @Override
    public void bindItem(View itemView, JSONObject obj) {
        TextView date = itemView.findViewById(R.id.doctor_advice_title_date);
        ExpandableTextView recipient = itemView.findViewById(R.id.recipient);
        TextView content = itemView.findViewById(R.id.doctor_advice_title_input);
        // The listener keeps this row's obj and content view and reads the text at click time,
        // after it has been filled below. FLAG_ACTIVITY_CLEAR_TOP brings an existing
        // CreateMultipleMessagesActivity forward and removes the activities above it instead of
        // stacking a second one.
        itemView.findViewById(R.id.againBtn).setOnClickListener(v -> {
            startActivity(new Intent(MultipleMessagesHistoryActivity.this, CreateMultipleMessagesActivity.class)
                    .putExtra("selector_params_const", JsonUtil.getString(obj, "inquiringIds"))
                    .putExtra("selector_content_const", content.getText().toString())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        });
        content.setText(JsonUtil.getString(obj, "content"));
        // createTime is read as a long and formatted by DateUtil.
        date.setText(DateUtil.formatDateTime(JsonUtil.getLong(obj, "createTime")));
        recipient.setText(JsonUtil.getString(obj, "to"));
    }
}
