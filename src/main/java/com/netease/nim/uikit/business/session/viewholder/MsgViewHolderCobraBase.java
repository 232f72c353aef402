package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's custom message cards: reads values from the custom message's JSON payload,
 * e.g. {"type":8,"name":"…","inquiringID":12}. Missing keys read as 0, "" or an empty list.
 */
public abstract class MsgViewHolderCobraBase extends MsgViewHolderBase {

    public MsgViewHolderCobraBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /**
     * An empty object when the payload is not JSON.
     */
    private JSONObject getPayload() {
        try {
            return new JSONObject(message.getAttachment().toJson(false));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    protected int getIntValue(String key) {
        return getIntValue(getPayload(), key);
    }

    protected String getStringValue(String key) {
        return getStringValue(getPayload(), key);
    }

    /**
     * The objects of the array under key; never null.
     */
    protected List<JSONObject> getArrayValue(String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = getPayload().optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    list.add(object);
                }
            }
        }
        return list;
    }

    protected int getIntValue(JSONObject object, String key) {
        return object.optInt(key);
    }

    protected String getStringValue(JSONObject object, String key) {
        return object.optString(key);
    }
}
