/*
 * Input-panel button for video chat whose label depends on type. Type 1 calls a hook registered
 * for the whole class, and other types send a fixed text request through the owning
 * MessageFragment. The hook is static, so setAvChat affects every instance, and showOrHide only
 * works after setConvertView has supplied the panel view.
 */
package com.netease.nim.uikit.business.session.actions;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;

public class AvAction extends BaseAction {
    /**
     * Shared by all instances and stays null until setAvChat is called.
     */
    private static AvChat avChat;

    private View convertView;

    private int type;    // 0-user 1-doctor
    private MessageFragment parent;

    public AvAction(MessageFragment parent, int type) {
        super(R.mipmap.cobra_icon_av, type == 1 ? R.string.input_panel_avchat_doctor : R.string.input_panel_avchat_user);
        this.type = type;
        this.parent = parent;
    }

    @Override
    public void onClick() {
        // Type 1 hands off to the hook set through setAvChat and does nothing without one. Other
        // types only send a fixed text request.
        if (type == 1) {
            if (avChat != null) {
                avChat.chat(getActivity(), getAccount(), parent.getPatientName());
            }
        } else {
            parent.sendTextMessage("我发起一次视频申请，想通过视频交流");
        }
    }

    public static void setAvChat(AvChat avChat) {
        AvAction.avChat = avChat;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button frees its layout space; does nothing before
     * setConvertView.
     */
    public void showOrHide(boolean showOrHide) {
        if (convertView != null) {
            convertView.setVisibility(showOrHide ? View.VISIBLE : View.GONE);
        }
    }

    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    public interface AvChat {
        void chat(Context context, String account, String title);
    }
}
