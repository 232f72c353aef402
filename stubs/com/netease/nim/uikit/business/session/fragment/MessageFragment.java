// Stand-in for the NetEase UIKit's MessageFragment with this app's hooks: message list, text input, input-panel actions; written from this app's calls.
package com.netease.nim.uikit.business.session.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.actions.AvAction;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.BgAction;
import com.netease.nim.uikit.business.session.actions.CameraAction;
import com.netease.nim.uikit.business.session.actions.ContinuationAction;
import com.netease.nim.uikit.business.session.actions.DiagnoseAction;
import com.netease.nim.uikit.business.session.actions.ERMAction;
import com.netease.nim.uikit.business.session.actions.InterrogationAction;
import com.netease.nim.uikit.business.session.actions.MedicationAction;
import com.netease.nim.uikit.business.session.actions.PhotoAction;
import com.netease.nim.uikit.business.session.actions.ReplyAction;
import com.netease.nim.uikit.business.session.actions.TreatmentRecordAction;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.extension.JsonAttachment;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {

    /**
     * 客户端类型：0医生助手, 1医生，2患者，3集团客服
     */
    public static int clientType;

    /**
     * "type" of the interrogation card that sendInterrogation sends and MsgViewHolderInterrogation
     * draws.
     */
    public static final int TYPE_INTERROGATION = 7;

    public interface CheckAuditFiveStatus {
        boolean isAudit();
    }

    public interface ObtainHelperMsgListener {
        void action(Activity activity);
    }

    private static CheckAuditFiveStatus checkAuditFiveStatus;
    private static ObtainHelperMsgListener obtainHelperMsgListener;

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_SESSION_TYPE = "sessionType";

    private String account;
    private SessionTypeEnum sessionType;
    private final List<IMMessage> messages = new ArrayList<>();
    private BaseMultiItemFetchLoadAdapter adapter;
    private RecyclerView messageList;
    private EditText input;
    private View inputBar;
    private final List<BaseAction> actions = new ArrayList<>();
    private AvAction avAction;

    private final Observer<List<IMMessage>> incomingMessageObserver = received -> {
        boolean added = false;
        for (IMMessage message : received) {
            // A message that arrived while the history was read is in the list already.
            if (message.getSessionId().equals(account) && message.getSessionType() == sessionType && !messages.contains(message)) {
                messages.add(message);
                added = true;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
            scrollToBottom();
            if (isResumed()) {
                NIMClient.getService(MsgService.class).clearUnreadCount(account, sessionType);
            }
        }
    };

    private final Observer<IMMessage> messageStatusObserver = message -> {
        if (messages.contains(message)) {
            adapter.notifyDataSetChanged();
        }
    };

    public static MessageFragment newInstance(String account, SessionTypeEnum sessionType) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_ACCOUNT, account);
        arguments.putSerializable(EXTRA_SESSION_TYPE, sessionType);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static void setCheckAuditFiveStatus(CheckAuditFiveStatus checkAuditFiveStatus) {
        MessageFragment.checkAuditFiveStatus = checkAuditFiveStatus;
    }

    public static void setObtainHelperMsgListener(ObtainHelperMsgListener obtainHelperMsgListener) {
        MessageFragment.obtainHelperMsgListener = obtainHelperMsgListener;
    }

    /**
     * false until the app sets the check.
     */
    public static boolean isAudited() {
        return checkAuditFiveStatus != null && checkAuditFiveStatus.isAudit();
    }

    /**
     * The "patientId" of the contact's friend extension, the extension the chat reads; 0 without one.
     */
    public static int getPatientId(String contactId) {
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(contactId);
        return P2PMessageActivity.getInt(friend == null ? null : friend.getExtension(), "patientId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        account = getArguments().getString(EXTRA_ACCOUNT);
        sessionType = (SessionTypeEnum) getArguments().getSerializable(EXTRA_SESSION_TYPE);
        View view = inflater.inflate(R.layout.nim_message_fragment, container, false);

        messages.clear();
        // This stub reads the whole history in one blocking call and never fetches older messages,
        // unlike the UIKit, whose message list loads history page by page as the user scrolls up.
        messages.addAll(NIMClient.getService(MsgService.class).queryMessageListBlock(account, sessionType));
        adapter = new BaseMultiItemFetchLoadAdapter(messages);
        messageList = (RecyclerView) view.findViewById(R.id.nim_message_list);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageList.setAdapter(adapter);
        scrollToBottom();

        inputBar = view.findViewById(R.id.nim_input_bar);
        input = (EditText) view.findViewById(R.id.nim_input);
        view.findViewById(R.id.nim_send).setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().length() > 0) {
                sendTextMessage(text);
                input.setText("");
            }
        });
        initActions(inflater, (LinearLayout) view.findViewById(R.id.nim_actions));

        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeReceiveMessage(incomingMessageObserver, true);
        observe.observeMsgStatus(messageStatusObserver, true);

        // The doctor-helper chat asks the app to fetch the helper's messages.
        if (clientType == 0 && obtainHelperMsgListener != null) {
            obtainHelperMsgListener.action(getActivity());
        }
        return view;
    }

    /**
     * Every chat can send pictures. A doctor's P2P chat also gets the tools whose entrances the app
     * set through NimUtil, and a doctor's or patient's P2P chat the video call.
     */
    private void initActions(LayoutInflater inflater, LinearLayout bar) {
        actions.clear();
        actions.add(new PhotoAction());
        actions.add(new CameraAction());
        if (sessionType == SessionTypeEnum.P2P && clientType == 1) {
            if (DiagnoseAction.showDiagnose()) {
                actions.add(new DiagnoseAction());
            }
            if (MedicationAction.showMedication()) {
                actions.add(new MedicationAction());
            }
            if (ContinuationAction.showContinuation()) {
                actions.add(new ContinuationAction());
            }
            if (ReplyAction.showReply()) {
                actions.add(new ReplyAction());
            }
            if (TreatmentRecordAction.showTreatmentRecord()) {
                actions.add(new TreatmentRecordAction());
            }
            if (ERMAction.showERMAction()) {
                actions.add(new ERMAction());
            }
            if (BgAction.showBg()) {
                actions.add(new BgAction());
            }
            actions.add(new InterrogationAction(this));
        }
        if (sessionType == SessionTypeEnum.P2P && (clientType == 1 || clientType == 2)) {
            avAction = new AvAction(this, clientType == 1 ? 1 : 0);
            actions.add(avAction);
        }

        Container container = new Container(getActivity(), account, sessionType, this);
        bar.removeAllViews();
        for (int i = 0; i < actions.size(); i++) {
            BaseAction action = actions.get(i);
            action.setIndex(i);
            action.setContainer(container);
            View item = inflater.inflate(R.layout.nim_action_item, bar, false);
            ((ImageView) item.findViewById(R.id.nim_action_icon)).setImageResource(action.getIconResId());
            ((TextView) item.findViewById(R.id.nim_action_title)).setText(action.getTitleId());
            item.setOnClickListener(v -> action.onClick());
            bar.addView(item);
        }
        if (avAction != null) {
            avAction.setConvertView(bar.getChildAt(actions.indexOf(avAction)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The UIKit sets this session as the chatting account here, so the SDK keeps its unread
        // count at zero; this stub only clears the count on resume and on incoming messages while
        // resumed.
        NIMClient.getService(MsgService.class).clearUnreadCount(account, sessionType);
    }

    @Override
    public void onDestroyView() {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeReceiveMessage(incomingMessageObserver, false);
        observe.observeMsgStatus(messageStatusObserver, false);
        super.onDestroyView();
    }

    /**
     * Called by the hosting activity with every result it gets. The tools' screens (request codes
     * 4029-4032) hand back a card's JSON under "data" or a reply text under "content", which is
     * sent; the results of requests made with an action's makeRequestCode go back to that action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 4029 && requestCode <= 4032) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.hasExtra("data")) {
                    sendCustomMessage(data.getStringExtra("data"));
                } else if (data.hasExtra("content")) {
                    sendTextMessage(data.getStringExtra("content"));
                }
            }
            return;
        }
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    public void sendMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        messages.add(message);
        adapter.notifyItemInserted(messages.size() - 1);
        scrollToBottom();
    }

    public void sendTextMessage(String text) {
        sendMessage(MessageBuilder.createTextMessage(account, sessionType, text));
    }

    /**
     * Sends a custom message whose payload is the given JSON, e.g. {"type":6}.
     */
    public void sendCustomMessage(String json) {
        sendMessage(MessageBuilder.createCustomMessage(account, sessionType, new JsonAttachment(json)));
    }

    /**
     * Sends the interrogation card of the chat's inquiry: its inquiring id and the patient's name.
     */
    public void sendInterrogation() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", TYPE_INTERROGATION);
            json.put("inquiringID", ((P2PMessageActivity) getActivity()).getInquiringId());
            json.put("name", getPatientName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sendCustomMessage(json.toString());
    }

    public String getPatientName() {
        return UserInfoHelper.getUserDisplayName(account);
    }

    public void hideInputBar(boolean hide) {
        inputBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void showOrHideAvAction(boolean show) {
        if (avAction != null) {
            avAction.showOrHide(show);
        }
    }

    private void scrollToBottom() {
        if (!messages.isEmpty()) {
            messageList.scrollToPosition(messages.size() - 1);
        }
    }
}
