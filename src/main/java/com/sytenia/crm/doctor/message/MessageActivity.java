/*
 * Lists message-box categories from the server with pull-from-start refresh, supplying URL,
 * params, row layout and binding to BaseListActivity. A type 2 row is the consulting assistant,
 * and its unread count and last message come from the IM layer. Any other row is a system
 * notification, filled from the server row. The title action marks all messages read, broadcasts
 * that, and reloads. Tapping a row opens the matching detail screen.
 */
package com.sytenia.crm.doctor.message;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.nim.NimUtil;

import java.util.Map;

import org.json.JSONObject;

public class MessageActivity extends BaseListActivity {
    @Override
    protected void initViews() {
        setTitleText("消息盒子");
        // The loading indicator is shown here and hidden when the request answers.
        setTitleAction("全部已读", v -> {
            showLoadingDialog();
            markAllRead();
        });
    }

    private void markAllRead() {
        requestObject("readAllMessage", getLoginParams(), (HttpClient.ObjectCallback) (success, msg, data) -> {
            // Success notifies other screens via broadcast, then reloads the list. A failure
            // shows the server's message.
            hideLoadingDialog();
            if (success) {
                sendBroadcast(new Intent("com.sytenia.crm.doctor.all_read"));
                refresh();
            } else {
                showMessage(msg, "操作失败");
            }
        });
    }

    @Override
    public String getUrl() {
        return "messageBoxList";
    }

    @Override
    public Map<String, String> getRequestParams() {
        // The list uses the same login params as the mark-all-read call.
        return getLoginParams();
    }

    @Override
    public void bindItem(View layout, JSONObject data) {
        int type = JsonUtil.getInt(data, "type");
        Class clazz;
        int resId;
        String title;
        // type 2 is the consulting assistant, everything else is a system notification
        if (type == 2) {
            resId = R.mipmap.message_consulting_icon;
            title = "咨询助手";
            clazz = ConsultingActivity.class;
        } else {
            resId = R.mipmap.message_notification_icon;
            title = "系统通知";
            clazz = NotificationActivity.class;
        }

        String timestamp;
        String content;
        int unread;
        ((ImageView) layout.findViewById(R.id.imgtu)).setImageResource(resId);
        ((TextView) layout.findViewById(R.id.xxt)).setText(title);
        // For type 2 the server row's count and content are ignored in favor of IM data. With no
        // recent IM message, the row shows "[无]" and an empty time.
        if (type == 2) {
            unread = NimUtil.getUnread();
            JSONObject message = NimUtil.getRecentMessage();
            if (message == null) {
                content = "[无]";
                timestamp = null;
            } else {
                content = JsonUtil.getString(message, "content");
                // IM time is formatted here, while notification rows show scheduleTime as the
                // server sent it.
                timestamp = DateUtil.formatDateTime(JsonUtil.getLong(message, "time"));
            }
        } else {
            unread = JsonUtil.getInt(data, "count");
            content = JsonUtil.getString(data, "content");
            timestamp = JsonUtil.getString(data, "scheduleTime");
        }
        // A count of zero or less hides the badge. Otherwise the badge shows the exact number.
        if (unread <= 0) {
            layout.findViewById(R.id.zxnum).setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) layout.findViewById(R.id.zxnum);
            textView.setText(String.valueOf(unread));
            textView.setVisibility(View.VISIBLE);
        }
        ((TextView) layout.findViewById(R.id.zxnote)).setText(content);
        ((TextView) layout.findViewById(R.id.zxTime)).setText(timestamp);
        // The row's type is passed on. NotificationActivity reads it as "type" and sends it with
        // its list request.
        layout.setOnClickListener(v -> {
            Intent intent = new Intent(this, clazz);
            intent.putExtra("type", type);
            startActivity(intent);
        });
    }

    @Override
    public int getItemLayoutId() {
        return (R.layout.message_item);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }
}
