/*
 * Serves as the host app's single entry point for configuring and driving the embedded IM chat UI
 * kit. Most static setters take an app-defined callback interface declared here and adapt it,
 * through a lambda, into a static hook on a UI kit class such as a message activity, view holder,
 * action or the status bar helper, so each hook must be set before the screen that uses it runs.
 * The singleton instance handles the login retry flow, kick-out handling and team operations; the
 * kick-out callback and application stored by init are what back2Login later uses. Static helpers
 * build JSON snapshots of teams and recent contacts, and a recent-contact observer keeps the
 * cached unread total and latest message digest current.
 */
package com.netease.nim;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.config.preference.Preferences;
import com.netease.nim.config.preference.UserPreferences;
import com.netease.nim.session.activity.FileDownloadActivity;
import com.netease.nim.session.viewholder.MsgViewHolderFile;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.preference.MessagePreferences;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.business.session.actions.AvAction;
import com.netease.nim.uikit.business.session.actions.BgAction;
import com.netease.nim.uikit.business.session.actions.CloseAction;
import com.netease.nim.uikit.business.session.actions.ContinuationAction;
import com.netease.nim.uikit.business.session.actions.DiagnoseAction;
import com.netease.nim.uikit.business.session.actions.ERMAction;
import com.netease.nim.uikit.business.session.actions.MedicationAction;
import com.netease.nim.uikit.business.session.actions.ReplyAction;
import com.netease.nim.uikit.business.session.actions.TreatmentRecordAction;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.helper.StatusBarHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderDiagnose;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFinished;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderInterrogation;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderRecommend;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nim.uikit.support.permission.MPermission;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Mixes static configuration hooks, which write into static fields of UI kit classes and so affect
 * the whole process, with instance methods reached through getInstance(); the instance fields at
 * the end of the class are only ever set on that singleton.
 */
public class NimUtil {

    /**
     * Lets the host wrap the root view of the one-to-one chat screen; it receives the peer account
     * and the session extension map and returns the view the screen should use.
     */
    public interface P2PWrapper {

        View wrapper(View rootView, String fromAccount, Map<String, Object> extension);
    }

    /**
     * Called by the team chat screen with the team id and the unread-message text, so the host can
     * place its own right-hand button.
     */
    public interface TeamRightButtonSetter {
        void set(Activity activity, String teamId, String unReadMsg);
    }

    public interface CartAdder {
        void add(Context context, String skuIds);
    }

    public interface NimCloseInquiry {
        void close(Activity activity);
    }

    public interface UpdateJzBar {
        void update(Activity activity, int state, String dpbTime);
    }

    public interface UpdateCloseButton {
        void update(Activity activity, boolean visible, boolean enable);
    }

    public interface UpdateFinishBar {
        void update(Activity activity, boolean visible, boolean isEvaluate, boolean isRefund);
    }

    public interface UpdateCancelBar {
        void update(Activity activity, boolean visible);
    }

    /**
     * Single-string result channel that the refund and cancel reason getters use to hand their
     * answer back to the status bar helper.
     */
    public interface CallBack {
        void call(String result);
    }

    public interface RefundReasionGetter {
        void get(Activity activity, int inquiringId, CallBack callBack);
    }

    public interface CancelReasonGetter {
        void get(Activity activity, int inquiringId, CallBack callBack);
    }

    public interface NimERMMenuAction {
        void action(Activity activity, int inquiringPatientId, int patientId);
    }

    public interface OpenFileHandler {
        void open(Activity activity, String url, String fileName, String md5);
    }

    public interface ViewFileHandler {
        void view(Context context, String url, String fileName, String md5);
    }
    /**
     * Asynchronous: the implementation reports the outcome through the callback instead of a
     * return value, unlike CheckApplyPrescription, which answers synchronously.
     */
    public interface ApplyPrescription {
        void apply(int treatmentSerialId, ApplyPrescriptionCallback callback);
    }
    public interface ApplyPrescriptionCallback {
        void onResult(boolean ok);
    }
    public interface CheckCert {
        boolean noCert(Context context);
    }
    public interface CheckApplyPrescription {
        boolean isApplied(int treatmentSerialId);
    }
    public interface CheckAuditFiveStatus {
        boolean isAudit();
    }
    public interface ObtainHelperMsgListenerProxy {
        void action(Activity activity);
    }
    public interface ClickHeadHandler {
        void handle(Context context, String account, Map<String, Object> extension);
    }
    public interface ClickDiagnoseHandler {
        void handle(Context context, int inquiringId, boolean hasBack, int requestCode);
    }
    public interface ClickMineHandler {
        void handle(Context context);
    }
    public interface CloseHandler {
        void handle(Activity activity, int doctorId, int inquiringId);
    }

    public interface LoginCallback {
        void handle(boolean ok);
    }

    /**
     * Receives the application object stored by init, so the host can route the user back to its
     * own login screen after back2Login has already logged out.
     */
    public interface OnKickOut {
        void out(NimApplication app);
    }

    /**
     * On success it carries the new team id and the accounts whose invitation failed; on failure
     * both are null and msg holds the reason text.
     */
    public interface CreateTeamCallback {
        void callback(boolean result, String msg, String teamId, List<String> failedAccounts);
    }

    public interface UploadIconCallback {
        void callback(String url);
    }

    public interface OnUnreadCountChange {
        void handle(int unread);
    }

    public interface OnTeamChange {
        void handle(boolean quit);
    }

    /**
     * Receives the JSON built by handleTeamAndMember, or null when the team could not be fetched.
     */
    public interface OnTeamInfoLoaded {
        void handle(org.json.JSONObject team);
    }

    public interface SendMessage {
        void send(String msg);
    }

    /**
     * Forwarded unchanged to UI.ReplaceToolBar by setReplaceToolBar; replace returns the view that
     * stands in for the action bar inside the given container.
     */
    public interface ReplaceToolBar {
        View replace(Activity activity, LinearLayout actionbar_container, String title);

        void setTitle(Activity activity, CharSequence title);
    }

    /**
     * Process-wide flag, set from the online-status observer (true only for LOGINED) and cleared
     * by logout; login() itself never sets it, so it stays false until that observer reports the
     * logged-in state.
     */
    public static boolean isLogin = false;

    private static final String TAG = NimUtil.class.getSimpleName();

    /**
     * Eagerly created singleton; because the constructor is private, every instance method and all
     * kick-out state go through this one object.
     */
    private static final NimUtil instance = new NimUtil();

    private NimUtil() {
    }

    public static NimUtil getInstance() {
        return instance;
    }

    /**
     * 以单聊模式运行SDK
     *
     * @param p2pViewHolder 单聊界面的自定义消息类型
     * @param p2pWrapper    单聊界面的 View Wrapper
     */
    public static void init(Class<?> p2pViewHolder, P2PWrapper p2pWrapper, boolean isDoctor, OnKickOut onKickOut, NimApplication application) {
        // P2P类型消息的VIewHolder
        MsgViewHolderInterrogation.setInterrogation(p2pViewHolder);
        // P2P聊天界面
        P2PMessageActivity.setWrapper((rootView, account, extension) -> p2pWrapper.wrapper(rootView, account, extension));
        // clientType is static on MessageFragment, so the mode chosen here applies to every chat
        // screen created afterwards, and a later init, currentIMIsHelper or resetDoctorType call
        // overwrites it.
        if (isDoctor) {
            MessageFragment.clientType = 1;//客户端类型：1医生，2患者，3集团客服
        } else {
            MessageFragment.clientType = 2;//客户端类型：1医生，2患者，3集团客服
        }
        // Stores the kick-out callback and application on the singleton; back2Login reads them
        // when the online-status observer reports a status that will not auto-login.
        NimUtil.getInstance().setOnKickOut(onKickOut, application);
        // Only the doctor setup registers an audio/video action handler; it starts a video call
        // through startAVCall using the display name the action supplies.
        if (isDoctor) {
            AvAction.setAvChat((Context context, String account, String userName) -> {
                NimUtil.startAVCall(context, account, userName);
            });
        }
    }

    /**
     * Sets clientType to 0, a value not listed in the inline legend; resetDoctorType puts it back
     * to 1 afterwards.
     */
    public static void currentIMIsHelper(){
        MessageFragment.clientType = 0;//客户端类型：1医生，2患者，3集团客服
    }

    /**
     * Restores the doctor value unconditionally, so it also turns a patient-mode setup into doctor
     * mode.
     */
    public static void resetDoctorType() {
        MessageFragment.clientType = 1;
    }

    /**
     * 以群聊模式运行SDK
     *
     * @param teamRightButtonSetter 群聊功能接口
     */
    public static void init(TeamRightButtonSetter teamRightButtonSetter, OnKickOut onKickOut, NimApplication application) {
        // 群聊右侧按钮
        setTeamRightButtonSetter(teamRightButtonSetter);
        // Team mode uses value 3; unlike the one-to-one init, it registers no view holder, wrapper
        // or AV call handler.
        MessageFragment.clientType = 3;//客户端类型：1医生，2患者，3集团客服
        NimUtil.getInstance().setOnKickOut(onKickOut, application);
    }

    /**
     * The lambda only forwards its arguments, so a null teamRightButtonSetter would not fail here
     * but later, when the team screen invokes the hook.
     */
    public static void setTeamRightButtonSetter(TeamRightButtonSetter teamRightButtonSetter) {
        TeamMessageActivity.setTeamRightButtonSetter((activity, teamId, unReadMsg) -> teamRightButtonSetter.set(activity, teamId, unReadMsg));
    }

    /**
     * Each entrance setter hands an Activity class to the matching chat action, which decides how
     * to launch it; nothing is started here.
     */
    public static void setDiagnoseEntrance(Class<? extends Activity> entrance) {
        DiagnoseAction.setEntrance(entrance);
    }

    public static void setMedicationEntrance(Class<? extends Activity> entrance) {
        MedicationAction.setEntrance(entrance);
    }

    public static void setTreatmentRecordEntrance(Class<? extends Activity> entrance) {
        TreatmentRecordAction.setEntrance(entrance);
    }

    public static void setReplyEntrance(Class<? extends Activity> entrance) {
        ReplyAction.setEntrance(entrance);
    }

    public static void setContinuationEntrance(Class<? extends Activity> entrance) {
        ContinuationAction.setEntrance(entrance);
    }

    public static void setBgEntrance(Class<? extends Activity> entrance) {
        BgAction.setEntrance(entrance);
    }

    /**
     * The chat screen passes the SKU ids as one string, and it reaches the host untouched.
     */
    public static void setCartAdder(CartAdder cartAdder) {
        P2PMessageActivity.setCartAdder((context, skuIds) -> cartAdder.add(context, skuIds));
    }

    /**
     * The close action receives only the activity; ending the inquiry is left entirely to the host
     * implementation.
     */
    public static void setCloseInquiry(NimCloseInquiry close) {
        CloseAction.setCloseInquiry(activity -> close.close(activity));
    }

    /**
     * 注意：这里的 account 需要应用层管理，由应用层传入
     */
    public void login(Context context, final String account, final String token) {
        // Starts the retry chain at zero with no callback, so failures surface to the user only as
        // toasts.
        login(context, account, token, 0, null);
    }

    public void login(Context context, final String account, final String token, LoginCallback loginCallback) {
        // Same flow as above, but the final outcome is reported once to loginCallback when the
        // retry chain settles.
        login(context, account, token, 0, loginCallback);
    }

    /**
     * Recursive worker: retryTimes counts attempts that already failed with a retryable code, and
     * each retry builds a fresh LoginInfo from the same account and token.
     */
    private void login(final Context context, final String account, final String token, final int retryTimes, LoginCallback loginCallback) {
        LoginInfo info = new LoginInfo(account, token);
        NimUIKit.login(info, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");

                // The progress dialog is dismissed first on every outcome, so the UI is not left
                // blocked behind it.
                onLoginDone();

                // The account is cached and persisted only after the server accepts it, so a
                // failed login leaves previously saved credentials in place.
                DemoCache.setAccount(account);
                saveLoginInfo(account, token);

                // 初始化消息提醒配置
                initNotificationConfig();
                // The callback fires after the notification config has been applied, so the host
                // sees a fully initialised client.
                if (loginCallback != null) {
                    loginCallback.handle(true);
                }
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
                // Codes 302 and 404 end the chain immediately with an account-problem toast and no
                // retry.
                if (code == 302 || code == 404) {
                    Toast.makeText(context, "IM账号异常，请与管理员联系", Toast.LENGTH_SHORT).show();
                } else if (code == 415 || code == 0) {
                    // Codes 415 and 0 retry at once, with no delay, up to 10 more attempts: calls
                    // with retryTimes 0 through 9 each recurse, and the call with retryTimes 10
                    // falls through to the failure toast.
                    if (retryTimes < 10) {
                        login(context, account, token, (retryTimes + 1), loginCallback);
                        // Returning here skips the failure callback, so loginCallback is invoked
                        // exactly once, by the last attempt in the chain.
                        return;
                    }
                    Toast.makeText(context, "IM登录失败: " + code, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "IM登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
                // Reached for every failure that is not retried, including the one after the retry
                // limit.
                if (loginCallback != null) {
                    loginCallback.handle(false);
                }
            }

            @Override
            public void onException(Throwable exception) {
                // Exceptions are reported without retrying, unlike codes 415 and 0.
                Toast.makeText(context, "IM登录异常", Toast.LENGTH_LONG).show();
                onLoginDone();
                if (loginCallback != null) {
                    loginCallback.handle(false);
                }
            }
        });
    }

    /**
     * Applies the stored notification toggle and then the status bar config; when no config has
     * been saved yet, the default from DemoCache is persisted first so later logins reuse it.
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    private void onLoginDone() {
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Clears the persisted account and token by saving null, so the next session needs a fresh
     * login; the account cached in DemoCache is not reset here.
     */
    public void logout() {
        NIMClient.getService(AuthService.class).logout();
        Preferences.saveUserAccount(null);
        Preferences.saveUserToken(null);
        isLogin = false;
    }

    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * Does nothing unless the activity is the one-to-one chat screen; the tip message is built for
     * the P2P session with push disabled in its config.
     */
    public void sendTip(Activity activity, final String account, final String content) {
        if (activity instanceof P2PMessageActivity) {
            IMMessage message = MessageBuilder.createTipMessage(account, SessionTypeEnum.P2P);
            message.setContent(content);
            CustomMessageConfig config = new CustomMessageConfig();
            config.enablePush = false;
            message.setConfig(config);
            ((P2PMessageActivity) activity).sendMessage(message);
        }
    }

    /**
     * Sends a fixed JSON string through the chat screen's text send method; the activity must be a
     * P2PMessageActivity, or the cast throws ClassCastException.
     */
    public void sendReceiveTreatmentMessage(Activity activity) {
        ((P2PMessageActivity) activity).sendMessage("{\"type\":6}");
    }

    /**
     * Each setter from here adapts an app interface into a static hook on a message view holder or
     * fragment, and each lambda only forwards its arguments.
     */
    public static void setCloseHandler(CloseHandler closeHandler) {
        MsgViewHolderFinished.setCloseHandler((activity, doctorId, inquiringId) -> closeHandler.handle(activity, doctorId, inquiringId));
    }

    public static void setClickDiagnoseHandler(ClickDiagnoseHandler clickDiagnoseHandler) {
        MsgViewHolderDiagnose.setClickDiagnoseHandler((context, inquiringId, hasBack, requestCode) -> clickDiagnoseHandler.handle(context, inquiringId, hasBack, requestCode));
    }

    public static void setClickHeadHandler(ClickHeadHandler clickHeadHandler) {
        MsgViewHolderBase.setClickHeaderHandler((context, account, extension) -> clickHeadHandler.handle(context, account, extension));
    }

    public static void setClickMineHandler(ClickMineHandler clickMineHandler) {
        MsgViewHolderBase.setClickMineHandler(context -> clickMineHandler.handle(context));
    }
    public static void setCheckAuditFiveStatus(CheckAuditFiveStatus checkAuditFiveStatus){
        MessageFragment.setCheckAuditFiveStatus(() -> checkAuditFiveStatus.isAudit());
    }
    public static void setObtainHelperMsgListener(ObtainHelperMsgListenerProxy obtainHelperMsgListener){
        MessageFragment.setObtainHelperMsgListener(activity -> obtainHelperMsgListener.action(activity));
    }

    /**
     * Reads the unread total that saveRecentMessage writes, so it reflects the last recent-contact
     * change the observer handled.
     */
    public static int getUnread() {
        return MessagePreferences.getUnreadNumber();
    }

    /**
     * Returns the cached latest-message entry; this differs from the getRecentMessage(List)
     * overload below, which queries the SDK and builds a list.
     */
    public static org.json.JSONObject getRecentMessage() {
        return MessagePreferences.getRecentMessage();
    }

    /**
     * Logs out first, then hands the stored application to the kick-out callback; if init never
     * ran, only the logout happens.
     */
    public void back2Login() {
        logout();
        if (onKickOut != null) {
            onKickOut.out(app);
        }
    }

    /**
     * Writes through getInstance() rather than this; since the constructor is private, both refer
     * to the same singleton.
     */
    private void setOnKickOut(OnKickOut onKickOut, NimApplication app) {
        getInstance().onKickOut = onKickOut;
        getInstance().app = app;
    }

    /**
     * Registers a status observer (the true flag) that keeps isLogin in step and runs back2Login
     * for any status the SDK reports it will not recover from by auto-login.
     */
    public void observeOnlineStatus() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(status -> {
            isLogin = (status == StatusCode.LOGINED);
            if (status.wontAutoLogin()) {
                getInstance().back2Login();
            }
        }, true);
    }

    /**
     * Creates an Advanced team with verify type Free, invite mode All, be-invite mode NoAuth and
     * update mode All, using the given name, introduction, icon and initial member accounts.
     */
    public static void createTeam(String name, String introduce, String icon, List<String> members, CreateTeamCallback callback) {
        TeamTypeEnum enumType = TeamTypeEnum.Advanced;
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        fields.put(TeamFieldEnum.Introduce, introduce);
        fields.put(TeamFieldEnum.ICON, icon);
        fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
        fields.put(TeamFieldEnum.InviteMode, TeamInviteModeEnum.All);
        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
        fields.put(TeamFieldEnum.TeamUpdateMode, TeamUpdateModeEnum.All);
        NIMClient.getService(TeamService.class).createTeam(fields, enumType, "", members).setCallback(new RequestCallback<CreateTeamResult>() {
            @Override
            public void onSuccess(CreateTeamResult param) {
                if (callback != null) {
                    // On success the team id is read from the result's team, and the failed-invite
                    // list lets the caller report members who could not be added.
                    callback.callback(true, "创建成功", param.getTeam().getId(), param.getFailedInviteAccounts());
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    // Both failure paths pass null for the id and the list, so callers must check
                    // result before using them.
                    callback.callback(false, "创建失败：" + code, null, null);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.callback(false, "创建失败", null, null);
                }
            }
        });
    }

    /**
     * Opens a single-image picker that crops to a 720 by 720 output; the chosen image comes back
     * to the caller under requestCode.
     */
    public static void showSelector(Context context, int requestCode) {
        // 设置弹出框相关属性
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = com.netease.nim.uikit.R.string.set_head_image;
        option.multiSelect = false;
        option.crop = true;
        option.cropOutputImageWidth = 720;
        option.cropOutputImageHeight = 720;
        PickImageHelper.pickImage(context, requestCode, option);
    }

    /**
     * Does nothing when the intent has no file_path extra, and the callback fires only when the
     * upload returns code 200 with a non-empty URL, so on any other outcome the caller hears
     * nothing.
     */
    public static void uploadTeamIcon(Intent data, UploadIconCallback callback) {
        String path = data.getStringExtra("file_path");
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            NIMClient.getService(NosService.class).upload(file, "image/jpeg").setCallback(new RequestCallbackWrapper<String>() {
                @Override
                public void onResult(int code, String url, Throwable exception) {
                    if (code == 200 && !TextUtils.isEmpty(url)) {
                        if (callback != null) {
                            callback.callback(url);
                        }
                    }
                }
            });
        }
    }

    /**************** 基本权限管理 *******************/

    private static final int BASIC_PERMISSION_REQUEST_CODE = 100;

    /**
     * Logs the current grant state of the basic permissions, then requests all of them under
     * request code 100, which the activity's permission result handling must match.
     */
    public void requestBasicPermission(Activity activity) {
        MPermission.printMPermissionResult(true, activity, BASIC_PERMISSIONS);
        MPermission.with(activity)
                .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(BASIC_PERMISSIONS)
                .request();
    }

    /**
     * Instance field reached only through the singleton; it is declared after its use but
     * initialised when the constructor runs, so requestBasicPermission always sees it filled.
     */
    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * onlyTeam is always written, but a null listener leaves the previously registered one in
     * place rather than clearing it.
     */
    public static void setOnUnreadCountChange(boolean onlyTeam, OnUnreadCountChange onUnreadCountChange){
        RecentContactsFragment.onlyTeam = onlyTeam;
        if(onUnreadCountChange != null){
            RecentContactsFragment.onUnreadCountChange = unread -> onUnreadCountChange.handle(unread);
        }
    }
    /**
     * A null argument keeps the existing team-change listener.
     */
    public static void setOnTeamChange(OnTeamChange onTeamChange){
        if(onTeamChange != null){
            RecentContactsFragment.onTeamChange = quit -> onTeamChange.handle(quit);
        }
    }
    /**
     * Ignores fragments of other types and blank team ids (null, empty or whitespace only) before
     * asking the recent-contacts list to handle the new team.
     */
    public void onTeamCreated(Fragment fragment, String teamId) {
        if (fragment instanceof RecentContactsFragment) {
            if (teamId == null || teamId.trim().length() == 0) {
                return;
            }
            ((RecentContactsFragment) fragment).onTeamCreate(teamId);
        }
    }
    /**
     * Fragments of any other type are ignored silently, as in the search method below.
     */
    public void reloadRecentContactsFragment(Fragment fragment) {
        if (fragment instanceof RecentContactsFragment) {
            ((RecentContactsFragment) fragment).reloadData();
        }
    }
    public void searchRecentContactsFragment(Fragment fragment, String params) {
        if (fragment instanceof RecentContactsFragment) {
            ((RecentContactsFragment) fragment).search(params);
        }
    }

    /**
     * Returns without any callback when the id is null or empty or there is no listener; otherwise
     * it tries getTeamById first and falls back to the asynchronous fetchTeamById only when that
     * returns null.
     */
    public void getTeamInfo(String teamId, boolean withMembers, OnTeamInfoLoaded onTeamInfoLoaded) {
        if (teamId == null || teamId.length() == 0 || onTeamInfoLoaded == null) {
            return;
        }
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team != null) {
            handleTeam(team, withMembers, onTeamInfoLoaded);
        } else {
            // A failed or empty fetch reports null to the listener, so the caller is not left
            // waiting.
            NimUIKit.getTeamProvider().fetchTeamById(teamId, (success, found, code) -> {
                if (success && found != null) {
                    handleTeam(found, withMembers, onTeamInfoLoaded);
                } else {
                    onTeamInfoLoaded.handle(null);
                }
            });
        }
    }

    /**
     * When members are requested, the listener is called only if the member list fetch succeeds; a
     * failed fetch produces no callback at all.
     */
    private void handleTeam(Team team, boolean withMembers, OnTeamInfoLoaded onTeamInfoLoaded) {
        if (withMembers) {
            NimUIKit.getTeamProvider().fetchTeamMemberList(team.getId(), (success, data, code) -> {
                if (success) {
                    handleTeamAndMember(team, data, onTeamInfoLoaded);
                }
            });
        } else {
            handleTeamAndMember(team, null, onTeamInfoLoaded);
        }
    }

    /**
     * Builds one JSON object with the whole team serialised by fastjson under team, the isMyTeam
     * flag, name, introduction, icon, and members as an array of imId/username/picUrl objects,
     * which stays empty when no member list was passed.
     */
    private void handleTeamAndMember(Team team, List<TeamMember> teamMembers, OnTeamInfoLoaded onTeamInfoLoaded) {
        org.json.JSONObject data = new org.json.JSONObject();
        org.json.JSONArray members = new org.json.JSONArray();
        if (teamMembers != null && !teamMembers.isEmpty()) {
            for (TeamMember teamMember : teamMembers) {
                String account = teamMember.getAccount();
                UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
                org.json.JSONObject member = new org.json.JSONObject();
                // If a member's user info is missing, reading its name throws and is swallowed, so
                // that entry keeps only imId but is still added.
                try {
                    member.put("imId", account);
                    member.put("username", userInfo.getName());
                    member.put("picUrl", userInfo.getAvatar());
                } catch (Exception e) {
                }
                members.put(member);
            }
        }
        boolean myTeam = false;
        try {
            // A null creator throws inside the try and leaves myTeam false.
            myTeam = team.getCreator().equals(NimUIKit.getAccount());
        } catch (Exception e) {
        }
        // handleIcon runs before getIcon is read, so teamIcon reflects whatever
        // TeamHelper.handleIcon did to the team.
        handleIcon(team);
        try {
            data.put("team", JSON.toJSONString(team));
            data.put("isMyTeam", myTeam);
            data.put("teamName", team.getName());
            data.put("teamIntroduce", team.getIntroduce());
            data.put("teamIcon", team.getIcon());
            data.put("members", members);
        } catch (Exception e) {
        }
        // The listener always receives data here, even if some puts failed and left keys out.
        onTeamInfoLoaded.handle(data);
    }
    /**
     * Answers from TeamDataCache's member record; the result is false when no account is logged
     * in, no record is cached, or the record reports isInTeam false.
     */
    public boolean isTeamMember(String teamId) {
        boolean yes = false;
        String account = NimUIKit.getAccount();
        if (account == null || account.trim().length() == 0) {
            return yes;
        }
        TeamMember teamMember = TeamDataCache.getInstance().getTeamMember(teamId, account);
        if (teamMember != null) {
            if (teamMember.isInTeam()) {
                yes = true;
            }
        }
        return yes;
    }
    public void setSendMessage(SendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
    public void updateTeamName(String teamId, String teamName){
        updateTeam(teamId, TeamFieldEnum.Name, teamName);
    }
    public void updateTeamIntroduce(String teamId, String teamIntroduce){
        updateTeam(teamId, TeamFieldEnum.Introduce, teamIntroduce);
    }
    public void updateTeamIcon(String teamId, String teamIcon){
        updateTeam(teamId, TeamFieldEnum.ICON, teamIcon);
    }
    /**
     * Only a null team id is filtered out; an empty id or value still reaches the SDK, and the
     * call's result is not passed back to the caller.
     */
    private void updateTeam(String teamId, TeamFieldEnum teamFieldEnum, String data){
        if(teamId == null){
            return;
        }
        NIMClient.getService(TeamService.class).updateTeam(teamId, teamFieldEnum, data);
    }
    public void quitTeam(String teamId){
        NIMClient.getService(TeamService.class).quitTeam(teamId);
    }
    /**
     * Null or empty input is a no-op; otherwise the whole list goes to the SDK in one request.
     */
    public void addMembers(String teamId, List<String> members){
        if(teamId == null || members == null || members.isEmpty()){
            return;
        }
        NIMClient.getService(TeamService.class).addMembers(teamId, members);
    }
    /**
     * Unlike addMembers, each account is removed with its own SDK request, so a list of three
     * accounts produces three independent calls that succeed or fail separately.
     */
    public void removeMembers(String teamId, List<String> members){
        if(teamId == null || members == null || members.isEmpty()){
            return;
        }
        for(String account : members){
            NIMClient.getService(TeamService.class).removeMember(teamId, account);
        }
    }
    /**
     * Runs the synchronous Block query on the calling thread, and each team's icon goes through
     * TeamHelper.handleIcon before the list is returned.
     */
    public static List<Team> queryTeamList(){
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
        handleIcon(teams);
        return teams;
    }
    /**
     * A null or empty list is left untouched.
     */
    private static void handleIcon(List<Team> teams){
        if(teams == null || teams.isEmpty()){
            return;
        }
        for(Team team : teams){
            handleIcon(team);
        }
    }
    private static void handleIcon(Team team){
        TeamHelper.handleIcon(team);
    }
    public static void setCheckCert(CheckCert action){
        DiagnoseAction.setCheckCert(context -> action.noCert(context));
    }
    public static void setNimERMMenuAction(NimERMMenuAction action){
        ERMAction.setActionMenu((activity, inquiringPatientId, patientId) -> action.action(activity, inquiringPatientId, patientId));
    }
    /**
     * Each getter from here returns a neutral default (an empty string or 0) when the activity is
     * not the one-to-one chat screen, so callers cannot tell that case from a real zero.
     */
    public static String getAccount(Activity activity){
        if(!(activity instanceof P2PMessageActivity)){
            return "";
        }
        return ((P2PMessageActivity)activity).getAccount();
    }
    public static int getDoctorCrmId(Activity activity){
        if(!(activity instanceof P2PMessageActivity)){
            return 0;
        }
        return ((P2PMessageActivity)activity).getDoctorCrmId();
    }
    public static int getInquiringId(Activity activity){
        if(!(activity instanceof P2PMessageActivity)){
            return 0;
        }
        return ((P2PMessageActivity)activity).getInquiringId();
    }
    public static int getInquiringPatientId(Activity activity){
        if(!(activity instanceof P2PMessageActivity)){
            return 0;
        }
        P2PMessageActivity p2pMessageActivity = (P2PMessageActivity)activity;
        // Reads inquiringPatientId from the chat's extension map through the activity's getInt
        // helper; getPatientId below does the same for patientId.
        return p2pMessageActivity.getInt(p2pMessageActivity.getExtension(), "inquiringPatientId");
    }
    public static int getPatientId(Activity activity){
        if(!(activity instanceof P2PMessageActivity)){
            return 0;
        }
        P2PMessageActivity p2pMessageActivity = (P2PMessageActivity)activity;
        return p2pMessageActivity.getInt(p2pMessageActivity.getExtension(), "patientId");
    }
    /**
     * Always starts a video call, passing the final argument 1 through to AVChatKit unchanged.
     */
    public static void startAVCall(Context context, String account, String userName){
        AVChatKit.outgoingCall(context, account, userName, AVChatType.VIDEO.getValue(), 1);
    }
    /**
     * Looks up the display name for the account before delegating to the three-argument overload.
     */
    public static void startAVCall(Context context, String account){
        String userName = UserInfoHelper.getUserDisplayName(account);
        startAVCall(context, account, userName);
    }
    /**
     * These setters forward the host's implementations to StatusBarHelper, which decides when each
     * bar or button update happens.
     */
    public static void setUpdateJzBar(UpdateJzBar updateJzBar){
        StatusBarHelper.setUpdateJzBar((activity, state, dpbTime) -> updateJzBar.update(activity, state, dpbTime));
    }
    public static void setUpdateCloseButton(UpdateCloseButton updateCloseButton){
        StatusBarHelper.setUpdateCloseButton((activity, visible, enable) -> updateCloseButton.update(activity, visible, enable));
    }
    public static void setUpdateFinishBar(UpdateFinishBar updateFinishBar){
        StatusBarHelper.setUpdateFinishBar((activity, visible, isEvaluate, isRefund) -> updateFinishBar.update(activity, visible, isEvaluate, isRefund));
    }
    public static void setRefundReasionGetter(RefundReasionGetter refundReasionGetter){
        // The inner lambda re-wraps the helper's callback as this class's CallBack, so the host
        // answers asynchronously by calling call with the reason text.
        StatusBarHelper.setRefundReasionGetter((activity, inquiringId, callBack) -> refundReasionGetter.get(activity, inquiringId, result -> callBack.call(result)));
    }
    public static void setCancelReasonGetter(CancelReasonGetter cancelReasonGetter){
        StatusBarHelper.setCancelReasonGetter((activity, inquiringId, callBack) -> cancelReasonGetter.get(activity, inquiringId, result -> callBack.call(result)));
    }
    public static void setUpdateCancelBar(UpdateCancelBar updateCancelBar){
        StatusBarHelper.setUpdateCancelBar((activity, visible) -> updateCancelBar.update(activity, visible));
    }
    public static void setOpenFileHandler(OpenFileHandler openFileHandler){
        FileDownloadActivity.setOpenFileHandler((activity, url, fileName, md5) -> openFileHandler.open(activity, url, fileName, md5));
    }
    public static void setViewFileHandler(ViewFileHandler viewFileHandler){
        MsgViewHolderFile.setViewFileHandler((context, url, fileName, md5) -> viewFileHandler.view(context, url, fileName, md5));
    }
    public static void setApplyPrescription(ApplyPrescription prescription){
        // The prescription result is likewise bridged back through a re-wrapped callback, so the
        // view holder learns the outcome only when the host calls onResult.
        MsgViewHolderRecommend.setApplyPrescription((treatmentSerialId, callback) -> prescription.apply(treatmentSerialId, result -> callback.onResult(result)));
    }
    public static void setCheckApplyPrescription(CheckApplyPrescription prescription){
        MsgViewHolderRecommend.setCheckApplyPrescription(treatmentSerialId -> prescription.isApplied(treatmentSerialId));
    }
    /**
     * An anonymous class is used because both methods of UI.ReplaceToolBar must be forwarded.
     */
    public static void setReplaceToolBar(ReplaceToolBar replace){
        UI.setReplaceToolBar(new UI.ReplaceToolBar() {
            @Override
            public View replace(Activity activity, LinearLayout actionbar_container, String title) {
                return replace.replace(activity, actionbar_container, title);
            }

            @Override
            public void setTitle(Activity activity, CharSequence title) {
                replace.setTitle(activity, title);
            }
        });
    }
    /**
     * Queries recent contacts synchronously and keeps those whose patient id, derived from the
     * contact id, is positive and either in validIds or equal to 1; with validIds {5, 7}, ids 7
     * and 1 are kept while 9 and 0 are dropped. When nothing is left, it returns null rather than
     * an empty list.
     */
    public static List<org.json.JSONObject> getRecentMessage(List<Integer> validIds) {
        List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        if (recentContacts == null || recentContacts.isEmpty()) {
            return null;
        }
        // Walks backwards so removing index i-1 does not shift the elements still to be visited;
        // this mutates the list returned by the SDK query.
        for (int i = recentContacts.size(); i > 0; i--) {
            RecentContact recentContact = recentContacts.get(i - 1);
            int patientId = MessageFragment.getPatientId(recentContact.getContactId());
            if (patientId <= 0 || (!validIds.contains(patientId) && patientId != 1)) {
                recentContacts.remove(i - 1);
            }
        }
        if (recentContacts.isEmpty()) {
            return null;
        }
        List<org.json.JSONObject> data = new ArrayList<>();
        // The remaining contacts keep their query order.
        for (RecentContact recentContact : recentContacts) {
            org.json.JSONObject json = toJSONObject(recentContact);
            if (json != null) {
                data.add(json);
            }
        }
        return data;
    }
    /**
     * Produces the keys account, avatar (only when user info exists), unreadCount, nickName,
     * timeString, content and status.
     */
    private static org.json.JSONObject toJSONObject(RecentContact recentContact) {
        if (recentContact == null) {
            return null;
        }
        org.json.JSONObject json = new org.json.JSONObject();
        String account = recentContact.getContactId();
        putString(json, "account", account);
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (userInfo != null) {
            putString(json, "avatar", userInfo.getAvatar());
        }
        putInt(json, "unreadCount", recentContact.getUnreadCount());
        putString(json, "nickName", UserInfoHelper.getUserTitleName(account, recentContact.getSessionType()));
        putString(json, "timeString", TimeUtil.getTimeShowString(recentContact.getTime(), true));
        putString(json, "content", descOfMsg(recentContact));
        // status defaults to 0; a friend whose extension contains isDoctorHelper gets 12,
        // otherwise the extension's status value is used, and a missing or non-Integer value
        // throws into the catch and leaves the default.
        int status = 0;
        try {
            Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(account);
            if (friend != null) {
                Map<String, Object> extension = friend.getExtension();
                if (extension != null) {
                    if (extension.containsKey("isDoctorHelper")) {
                        status = 12;
                    } else {
                        status = (Integer) extension.get("status");
                    }
                }
            }
        } catch (Exception e) {
        }
        putInt(json, "status", status);
        return json;
    }
    /**
     * JSONException is swallowed, so one bad key does not abort building the rest of the object;
     * putInt below does the same.
     */
    private static void putString(org.json.JSONObject json, String name, String value) {
        try {
            json.put(name, value);
        } catch (JSONException ex) {

        }
    }
    private static void putInt(org.json.JSONObject json, String name, int value) {
        try {
            json.put(name, value);
        } catch (JSONException ex) {

        }
    }
    /**
     * Text messages show their own content, tips and any message with an attachment use the kit's
     * default digest, and everything else keeps the placeholder.
     */
    private static String descOfMsg(RecentContact recent) {
        String content = "[未知]";
        if (recent.getMsgType() == MsgTypeEnum.text) {
            content = recent.getContent();
        } else if (recent.getMsgType() == MsgTypeEnum.tip) {
            content = NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
        } else {
            if (recent.getAttachment() != null) {
                content = NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
            }
        }
        return content;
    }
    /**
     * Null until setRecentContactChangedObserver is called; until then,
     * registerRecentContactChangedObserver does nothing.
     */
    private static Observer<List<RecentContact>> messageObserver;
    public static void setRecentContactChangedObserver(RecentContactChangedObserver observer) {
        // Every recent-contact change first refreshes the cached unread total and latest message,
        // then notifies the host, so the host's handler reads fresh values from getUnread and
        // getRecentMessage.
        messageObserver = recents -> {
            saveRecentMessage();
            if(observer != null){
                observer.onRecentContactChanged();
            }
        };
    }
    /**
     * Keeps the latest message and the total unread count, which the message box's consulting row
     * reads through getRecentMessage() and getUnread().
     */
    private static void saveRecentMessage() {
        // Sums unread counts across all recent contacts (for example 2 + 0 + 3 gives 5) and stores
        // the first contact's digest and time as the latest message; an empty list stores 0 and
        // leaves the previous latest message as it was.
        List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        int unread = 0;
        for (RecentContact recentContact : recentContacts) {
            unread += recentContact.getUnreadCount();
        }
        MessagePreferences.saveUnreadNumber(unread);
        if (!recentContacts.isEmpty()) {
            MessagePreferences.saveRecentMessage(descOfMsg(recentContacts.get(0)), recentContacts.get(0).getTime());
        }
    }
    /**
     * Pass true to start observing and false to stop; the current messageObserver is passed in
     * both cases, so replacing it with setRecentContactChangedObserver while registered means a
     * later false targets the new object, not the old one.
     */
    public static void registerRecentContactChangedObserver(boolean register) {
        if(messageObserver != null){
            MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
            if(service != null){
                service.observeRecentContact(messageObserver, register);
            }
        }
    }
    public interface RecentContactChangedObserver{
        void onRecentContactChanged();
    }
    /**
     * Instance state on the singleton: app and onKickOut are written by init through setOnKickOut,
     * and sendMessage by setSendMessage.
     */
    private SendMessage sendMessage;
    private NimApplication app;
    private OnKickOut onKickOut;
}
