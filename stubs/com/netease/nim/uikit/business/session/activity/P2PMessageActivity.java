// Stand-in for the NetEase UIKit's P2PMessageActivity with this app's hooks: a one-to-one chat and its session extension; written from this app's calls.
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.helper.StatusBarHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class P2PMessageActivity extends BaseMessageActivity {

    public interface Wrapper {
        View wrapper(View rootView, String account, Map<String, Object> extension);
    }

    public interface CartAdder {
        void add(Context context, String skuIds);
    }

    private static final String EXTRA_EXTENSION = "extension";

    private static Wrapper wrapper;
    private static CartAdder cartAdder;

    private Map<String, Object> extension;

    public static void setWrapper(Wrapper wrapper) {
        P2PMessageActivity.wrapper = wrapper;
    }

    public static void setCartAdder(CartAdder cartAdder) {
        P2PMessageActivity.cartAdder = cartAdder;
    }

    public static CartAdder getCartAdder() {
        return cartAdder;
    }

    /**
     * Opens the chat with contactId. The extension (patientId, inquiringPatientId, inquiringId,
     * doctorCrmId, status, adviceWay, payTime, visitTime, scheduleStart, isEvaluate) is what the chat
     * reads; with null the contact's friend extension is read each time instead.
     */
    public static void start(Context context, String contactId, Map<String, Object> extension) {
        context.startActivity(intent(context, P2PMessageActivity.class, contactId)
                .putExtra(EXTRA_EXTENSION, extension == null ? null : new HashMap<>(extension)));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        Serializable given = getIntent().getSerializableExtra(EXTRA_EXTENSION);
        extension = (Map<String, Object>) given;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }

    @Override
    protected View wrap(View root) {
        return wrapper == null ? root : wrapper.wrapper(root, account, getExtension());
    }

    /**
     * The consultation status bar of a doctor's or patient's chat starts once the message
     * fragment's views exist, since its first update may hide the input bar.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (MessageFragment.clientType == 1 || MessageFragment.clientType == 2) {
            StatusBarHelper.getInstance().optionStatusBarView(this, (ViewGroup) rootView.findViewById(R.id.nim_status_bar_container));
        }
    }

    public String getAccount() {
        return account;
    }

    public Map<String, Object> getExtension() {
        if (extension != null) {
            return extension;
        }
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(account);
        return friend == null ? null : friend.getExtension();
    }

    /**
     * A number or numeric text under key; 0 when the map or key is missing or holds something else.
     */
    public static int getInt(Map<String, Object> map, String key) {
        return (int) getLong(map, key);
    }

    public static long getLong(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public int getDoctorCrmId() {
        return getInt(getExtension(), "doctorCrmId");
    }

    public int getInquiringId() {
        return getInt(getExtension(), "inquiringId");
    }

    public int getPatientId() {
        return getInt(getExtension(), "patientId");
    }

    /**
     * Hides or shows the input bar (text input and actions).
     */
    public void hideBar(boolean hide) {
        messageFragment.hideInputBar(hide);
    }

    public void showOrHideAvAction(boolean show) {
        messageFragment.showOrHideAvAction(show);
    }

    public void sendMessage(IMMessage message) {
        messageFragment.sendMessage(message);
    }

    /**
     * Sends a custom message with this JSON payload, e.g. {"type":6}.
     */
    public void sendMessage(String json) {
        messageFragment.sendCustomMessage(json);
    }
}
