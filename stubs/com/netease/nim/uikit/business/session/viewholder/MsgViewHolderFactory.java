// Stand-in for the NetEase UIKit's MsgViewHolderFactory: which holder draws a message; custom messages go by their payload's "type".
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MsgViewHolderFactory {

    private static class Entry {
        final int type;
        final String key;
        final Class<? extends MsgViewHolderBase> holder;

        Entry(int type, String key, Class<? extends MsgViewHolderBase> holder) {
            this.type = type;
            this.key = key;
            this.holder = holder;
        }
    }

    private static final List<Entry> entries = new ArrayList<>();

    // The types the app itself sends: 6 (NimUtil.sendReceiveTreatmentMessage), 8 and 10 (the
    // prescription screens' results; 10 with "list" from MedicationActivity), 21 and 22 (read by
    // MsgViewHolderMessage), and the interrogation card of MessageFragment.sendInterrogation.
    static {
        register(6, null, MsgViewHolderMessage.class);
        register(21, null, MsgViewHolderMessage.class);
        register(22, null, MsgViewHolderMessage.class);
        register(8, null, MsgViewHolderDiagnose.class);
        register(10, null, MsgViewHolderRecommend.class);
        register(10, "list", MsgViewHolderDrug.class);
        register(MessageFragment.TYPE_INTERROGATION, null, MsgViewHolderInterrogation.class);
    }

    /**
     * A null key matches every payload of the type. Later registrations are tried first.
     */
    public static void register(int type, String key, Class<? extends MsgViewHolderBase> holder) {
        entries.add(0, new Entry(type, key, holder));
    }

    public static Class<? extends MsgViewHolderBase> getViewHolder(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.image) {
            return MsgViewHolderPicture.class;
        } else if (message.getMsgType() == MsgTypeEnum.tip) {
            return MsgViewHolderTip.class;
        } else if (message.getMsgType() == MsgTypeEnum.custom) {
            try {
                JSONObject payload = new JSONObject(message.getAttachment().toJson(false));
                for (Entry entry : entries) {
                    if (entry.type == payload.optInt("type") && (entry.key == null || payload.has(entry.key))) {
                        return entry.holder;
                    }
                }
            } catch (JSONException e) {
                // Not a JSON payload: drawn as an unknown custom message.
            }
        }
        return MsgViewHolderText.class;
    }
}
