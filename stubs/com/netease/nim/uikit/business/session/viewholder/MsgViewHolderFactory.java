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

    /**
     * "type" of the cards that only the other side (patient client, doctor helper, server) sends:
     * the app's tree shows no number for them, so these are the stand-in's own, like
     * MessageFragment.TYPE_INTERROGATION.
     */
    public static final int TYPE_FINISHED = 101;
    public static final int TYPE_HELPER = 102;
    public static final int TYPE_FIRST_FREE = 103;

    // The types the app's tree shows: 6 (NimUtil.sendReceiveTreatmentMessage, drawn by the
    // message card's "accepted" text), 8 and 10 (the prescription screens' results; 10 with "list"
    // from MedicationActivity), 21 and 22 (read by MsgViewHolderMessage); then the interrogation
    // card of MessageFragment.sendInterrogation and the cards above.
    static {
        register(6, null, MsgViewHolderMessage.class);
        register(21, null, MsgViewHolderMessage.class);
        register(22, null, MsgViewHolderMessage.class);
        register(8, null, MsgViewHolderDiagnose.class);
        register(10, null, MsgViewHolderRecommend.class);
        register(10, "list", MsgViewHolderDrug.class);
        register(MessageFragment.TYPE_INTERROGATION, null, MsgViewHolderInterrogation.class);
        register(TYPE_FINISHED, null, MsgViewHolderFinished.class);
        register(TYPE_HELPER, null, MsgViewHolderHelper.class);
        register(TYPE_FIRST_FREE, null, MsgFirstFreeMessage.class);
    }

    /**
     * A null key matches every payload of the type. Later registrations are tried first.
     */
    private static void register(int type, String key, Class<? extends MsgViewHolderBase> holder) {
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
