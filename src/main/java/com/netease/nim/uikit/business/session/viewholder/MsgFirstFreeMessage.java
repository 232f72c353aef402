/*
 * Shows a fixed message card whose content comes entirely from its layout, marked as a middle
 * item; it looks up no views and binds no message data.
 */
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgFirstFreeMessage extends MsgViewHolderBase {

    public MsgFirstFreeMessage(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.cobra_nim_first_free_msg;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    /**
     * Nothing is looked up or bound here, so every message of this type looks the same.
     */
    @Override
    protected void inflateContentView() {

    }

    @Override
    protected void bindContentView() {

    }
}
