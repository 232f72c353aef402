/*
 * Shows a system notice in the middle of the chat. `MessageFragment.clientType` picks between a
 * user-side and a doctor-side text view, and the message's "type" field picks the wording. Only
 * the chosen view is visible; the other is hidden so a reused holder never shows both.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderMessage extends MsgViewHolderCobraBase {

    private TextView user;
    private TextView doctor;

    public MsgViewHolderMessage(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.cobra_nim_message_item_message;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected void inflateContentView() {
        user = (TextView) findViewById(R.id.user);
        doctor = (TextView) findViewById(R.id.doctor);
    }

    @Override
    protected void bindContentView() {
        if (MessageFragment.clientType == 2) {
            // Client type 2 gets the user-side text; every other value gets the doctor-side text.
            user.setText(getUserMessage());
            user.setVisibility(View.VISIBLE);
            doctor.setVisibility(View.GONE);
        } else {
            doctor.setText(getDoctorMessage());
            user.setVisibility(View.GONE);
            doctor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 21 gives the prescription-submitted notice and type 22 the prescription-issued notice.
     * Any other type, including 0 when the field is absent, falls through to a general waiting
     * tip.
     */
    private String getUserMessage() {
        int type = getIntValue("type");
        if (type == 21) {
            return "你的处方申请已提交，会由三级甲等医生对推荐用药进行审核并开具处方，平均等待7-8分钟，开好处方后直接发送到当前聊天框中，请耐心等待";
        } else if (type == 22) {
            return "你的处方已开具，可以点击进入处方详情进行购买";
        }
        return "温馨提示：医生可能由于手术、出诊暂时离开，您可继续提问，并尽可能提供检查报告的清晰照片，以便医生准确诊断病情，医生会抽空解答，请多一些耐心哦。";
    }

    private String getDoctorMessage() {
        int type = getIntValue("type");
        // Only consulted for type 21. For example, type 21 with `autoSubmit` 1 gives the "being
        // reviewed, please wait" wording. Type 21 with any other `autoSubmit`, such as 0, gives
        // the "already reviewed" wording.
        int autoSubmit = getIntValue("autoSubmit");

        if (type == 21) {
            if (autoSubmit != 1) {
                return "您给患者推荐的药品已经由平台医生进行审核和处方开具，可能需要等待7-8分钟，开具后会直接发送到当前聊天框中";
            }
            return "您给患者推荐的药品正在由平台医生进行审核和处方开具，请稍等。在此期间，您可以对患者进行后续的用药指导。";
        } else if (type == 22) {
            return "患者申请的处方已开具，请及时对患者进行后续的用药指导和复诊";
        }

        // Default welcome notice for any type other than 21 or 22.
        return "感谢您能及时接诊，已短信通知患者及时上线和您交流。请根据患者病情和所需帮助给出解答，患者问题可能比较多，请多一点耐心哦！";

    }

}
