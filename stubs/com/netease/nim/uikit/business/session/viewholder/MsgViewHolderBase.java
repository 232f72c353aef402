// Stand-in for the NetEase UIKit's MsgViewHolderBase: one message row (time, sender, content drawn by the subclass), written from this app's calls.
package com.netease.nim.uikit.business.session.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public abstract class MsgViewHolderBase {

    public interface ClickHeaderHandler {
        void handle(Context context, String account, Map<String, Object> extension);
    }

    public interface ClickMineHandler {
        void handle(Context context);
    }

    private static ClickHeaderHandler clickHeaderHandler;
    private static ClickMineHandler clickMineHandler;

    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected IMMessage message;
    protected View view;
    private TextView timeView;
    private TextView nameView;
    private LinearLayout bodyView;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    public static void setClickHeaderHandler(ClickHeaderHandler clickHeaderHandler) {
        MsgViewHolderBase.clickHeaderHandler = clickHeaderHandler;
    }

    public static void setClickMineHandler(ClickMineHandler clickMineHandler) {
        MsgViewHolderBase.clickMineHandler = clickMineHandler;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    /**
     * A middle item is centred and shows no sender.
     */
    protected boolean isMiddleItem() {
        return false;
    }

    public View inflate(ViewGroup parent) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.nim_message_item, parent, false);
        timeView = (TextView) view.findViewById(R.id.nim_message_item_time);
        nameView = (TextView) view.findViewById(R.id.nim_message_item_name);
        bodyView = (LinearLayout) view.findViewById(R.id.nim_message_item_body);
        inflater.inflate(getContentResId(), (ViewGroup) view.findViewById(R.id.nim_message_item_content), true);
        inflateContentView();
        return view;
    }

    public void bind(IMMessage message) {
        this.message = message;
        boolean mine = message.getDirect() == MsgDirectionEnum.Out;
        // Every row shows its time, and a failed send only adds text to it, unlike the UIKit,
        // which shows a time only where the adapter asks for one and marks a failure with an alert
        // icon.
        String time = TimeUtil.getTimeShowString(message.getTime(), false);
        timeView.setText(message.getStatus() == MsgStatusEnum.fail ? time + " 发送失败" : time);
        nameView.setVisibility(isMiddleItem() ? View.GONE : View.VISIBLE);
        nameView.setText(UserInfoHelper.getUserDisplayName(message.getFromAccount()));
        // The sender's name takes the click that the UIKit gives to the avatar, which this stub
        // does not draw.
        nameView.setOnClickListener(v -> onHeaderClick(mine));
        bodyView.setGravity(isMiddleItem() ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START);
        bindContentView();
    }

    /**
     * The sender's name of a received message goes to the header handler with the chat's
     * extension, that of a sent message to the mine handler.
     */
    private void onHeaderClick(boolean mine) {
        if (mine) {
            if (clickMineHandler != null) {
                clickMineHandler.handle(context);
            }
        } else if (clickHeaderHandler != null) {
            Map<String, Object> extension = context instanceof P2PMessageActivity ? ((P2PMessageActivity) context).getExtension() : null;
            clickHeaderHandler.handle(context, message.getFromAccount(), extension);
        }
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }
}
