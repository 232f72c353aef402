// Stand-in for the NetEase UIKit's MsgViewHolderText: draws a text message, or a placeholder for a custom message no card is registered for.
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView text;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        text = (TextView) findViewById(R.id.nim_message_text);
    }

    @Override
    protected void bindContentView() {
        text.setText(message.getMsgType() == MsgTypeEnum.custom ? "[自定义消息]" : message.getContent());
    }
}
