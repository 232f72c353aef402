package com.sytenia.crm.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.NimUtil;
import com.netease.nim.config.preference.Preferences;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.extension.JsonAttachment;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sytenia.crm.doctor.acce.WebActivity;
import com.sytenia.crm.doctor.erm.ERMListActivity;
import com.sytenia.crm.doctor.inquiry.CauseWithdrawalActivity;
import com.sytenia.crm.doctor.inquiry.InquiryActivity;
import com.sytenia.crm.doctor.inquiry.MedicationActivity;
import com.sytenia.crm.doctor.inquiry.ReplyActivity;
import com.sytenia.crm.doctor.landing.EnterActivity;
import com.sytenia.crm.doctor.mypharmacy.MyPharmacyActivity;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;
import com.sytenia.crm.doctor.patient.UserHelpListActivity;
import com.sytenia.crm.doctor.prescription.ContinuationListActivity;
import com.sytenia.crm.doctor.prescription.ScanExrActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with patients over IM (issue 6): J16, J25, J39, J76-J80, through Home's rows and the patient detail. */
@Config(qualifiers = "w360dp-h1600dp")
public class ChatJobsTest extends AppTestBase {
    static final String USER = "{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2,\"editUserInfo\":0}";

    @Before
    public void nim() {
        NimServer.reset();
        NimUtil.isLogin = false;
        // reset() dropped the observer that App.onCreate registered before it.
        NimUtil.getInstance().observeOnlineStatus();
        loggedIn(USER);
    }

    /** J16 and sending text after a restart with the kept logins: Home lists the chats with unread counts; a row opens the chat; a sent text becomes the row's message. */
    @Test
    public void j16OpenConversationFromHomeAndSendText() {
        patient("101", "张三", 101, 201, 301, 2, 1);
        patient("102", "李四", 102, 202, 302, 5, 1);
        helper("helper1", "医生助手小美");
        NimServer.receive(MessageBuilder.createTextMessage("101", SessionTypeEnum.P2P, "医生你好"));
        NimServer.receive(MessageBuilder.createTextMessage("102", SessionTypeEnum.P2P, "在吗"));
        NimServer.receive(MessageBuilder.createTextMessage("helper1", SessionTypeEnum.P2P, "欢迎使用"));
        home(3, "101,102");
        MainActivity main = restart();
        String home = texts(main);
        assertTrue(home, home.matches(".*1 \\| 李四 \\| [0-9:]+ \\| 在吗 \\| 待接诊 .*"));
        assertTrue(home, home.matches(".*1 \\| 张三 \\| [0-9:]+ \\| 医生你好 \\| 咨询中 .*"));
        assertTrue(home, home.contains("医生助手小美"));

        // the assistant's row (status 12) opens its chat as client type 0: no tools, no status bar
        tap(main, "医生助手小美");
        P2PMessageActivity helperChat = next(main);
        assertEquals("helper1", helperChat.getAccount());
        assertEquals(0, MessageFragment.clientType);
        assertEquals("医生助手小美 | 医生助手小美 | 欢迎使用 | 发送 | 相册 | 拍摄 | ", texts(helperChat).replaceAll("[0-9]+:[0-9]+ \\| ", ""));

        tap(main, "张三");
        P2PMessageActivity chat = next(main);
        assertEquals("101", chat.getAccount());
        assertEquals(1, MessageFragment.clientType);
        assertEquals(101, NimUtil.getPatientId(chat));
        assertEquals(201, NimUtil.getInquiringPatientId(chat));
        String shown = texts(chat);
        assertTrue(shown, shown.startsWith("张三 | 问诊中 | "));
        assertTrue(shown, shown.contains("医生你好 | 发送 | 相册 | 拍摄 | 开处方 | 推荐用药 | 续方 | 快捷回复 | 诊疗记录 | 病历 | 问诊单 | 视频问诊 | "));

        ((EditText) chat.findViewById(com.netease.nim.uikit.R.id.nim_input)).setText("哪里不舒服？");
        click(chat, com.netease.nim.uikit.R.id.nim_send);
        assertTrue(texts(chat), texts(chat).contains("哪里不舒服？ | 发送 | "));
        IMMessage sent = last("101");
        assertEquals(MsgTypeEnum.text, sent.getMsgType());
        assertEquals("doctor7", sent.getFromAccount());
        home = texts(main);
        assertTrue(home, home.matches(".*\\| 张三 \\| [0-9:]+ \\| 哪里不舒服？ \\| 咨询中 .*"));
        assertFalse(home, home.contains("1 | 张三"));
        assertTrue(home, home.contains("1 | 李四"));
    }

    /** J25: the patient detail's button logs in to IM with the kept account and opens the chat with the patient. */
    @Test
    public void j25MessagePatientFromDetail() {
        keptImAccount();
        home(3, "");
        crm.answer("allGroupInquiring", "[{\"groupingId\":1,\"groupingName\":\"高血压\",\"count\":2,\"inquiringPatientVO\":["
                + "{\"id\":201,\"patientId\":101,\"name\":\"张三\",\"sex\":1,\"age\":40},"
                + "{\"id\":202,\"patientId\":102,\"name\":\"李四\",\"sex\":2,\"age\":35}]}]");
        crm.answer("getPatientDetail", "{\"name\":\"张三\",\"sex\":1,\"age\":40}");
        crm.answer("isExistChargesListByInquiringId", false, "", "null");
        patient("101", "张三", 101, 201, 301, 2, 1);
        MainActivity main = start(MainActivity.class);
        tap(main, "高血压");
        tap(main, "张三");
        PatientDetailActivity detail = next(main);
        assertEquals("201", crm.last("getPatientDetail").params.get("id"));
        assertNull(NimServer.getAccount());

        click(detail, R.id.btn_sendmessage);
        assertEquals("201", crm.last("isExistChargesListByInquiringId").params.get("inquiringId"));
        assertEquals("doctor7", NimServer.getAccount());
        P2PMessageActivity chat = next(detail);
        assertEquals("101", chat.getAccount());
        assertTrue(texts(chat), texts(chat).startsWith("张三 | 问诊中 | "));
    }

    /** J25's check: an audit state that forbids it (filing not passed) refuses with the code's message; nothing opens. */
    @Test
    public void j25RefusedWhenAuditNotPassed() {
        keptImAccount();
        home(2, "");
        crm.answer("getPatientDetail", "{\"name\":\"张三\"}");
        crm.answer("isExistChargesListByInquiringId", false, "", "null");
        MainActivity main = start(MainActivity.class);
        PatientDetailActivity detail = start(new Intent(main, PatientDetailActivity.class).putExtra("id", 201).putExtra("patientId", 101));
        drain(detail);
        click(detail, R.id.btn_sendmessage);
        assertEquals("审核不通过暂不能与患者沟通", toast());
        assertNull(NimServer.getAccount());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** J76: a picture from the gallery and one from the camera are sent as image messages. */
    @Test
    public void j76PhotoAndCamera() throws IOException {
        P2PMessageActivity chat = openChat(2, 1);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(chat, "相册");
        pick(chat, new Intent().setData(Uri.fromFile(picture)));
        tap(chat, "拍摄");
        pick(chat, new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));

        List<IMMessage> messages = NimServer.queryMessageList("101", SessionTypeEnum.P2P);
        assertEquals(3, messages.size());
        for (IMMessage message : messages.subList(1, 3)) {
            assertEquals(MsgTypeEnum.image, message.getMsgType());
            assertEquals("doctor7", message.getFromAccount());
            assertTrue(new File(((ImageAttachment) message.getAttachment()).getPath()).length() > 0);
        }
        assertEquals(3, ((android.support.v7.widget.RecyclerView) chat.findViewById(com.netease.nim.uikit.R.id.nim_message_list)).getAdapter().getItemCount());
    }

    /** J77: the doctor's video action shows only where the status bar allows a call, and calls the patient through AVChatKit. */
    @Test
    public void j77VideoCall() {
        P2PMessageActivity chat = openChat(2, 3);
        assertFalse(texts(chat), texts(chat).contains("视频问诊"));
        patient("101", "张三", 101, 201, 301, 2, 1);
        waitFor(() -> texts(chat).contains("视频问诊"));
        tap(chat, "视频问诊");
        assertEquals("outgoing call to 101 (张三), type 2, source 1", ShadowLog.getLogsForTag("AVChatKit").get(0).msg);
    }

    /** J78: each tool reaches its screen with its extras and request code; what the screens return goes into the chat. */
    @Test
    public void j78ToolActions() {
        P2PMessageActivity chat = openChat(2, 1);

        tap(chat, "开处方");
        Intent pharmacy = expect(chat, MyPharmacyActivity.class, 4029);
        assertEquals(301, pharmacy.getIntExtra("inquiringId", 0));
        start(pharmacy);
        assertEquals("301", crm.last("isHasPrescription").params.get("chargesListId"));
        // MyPharmacyActivity hands back what the prescription screen returned (ErxActivity's type 8 JSON)
        shadowOf(chat).receiveResult(pharmacy, Activity.RESULT_OK, new Intent().putExtra("data",
                "{\"type\":8,\"name\":\"张三\",\"inquiringID\":301,\"doctorName\":\"王医生\",\"dateText\":\"2024年5月6日\",\"department\":\"内科\",\"prescriptionId\":501}"));
        settle();
        assertTrue(texts(chat), texts(chat).contains("电子处方 | 张三 | 2024年5月6日 | 王医生 | 内科 | 查看详情"));

        tap(chat, "推荐用药");
        Intent medication = expect(chat, MedicationActivity.class, 4030);
        assertEquals(101, medication.getIntExtra("patientId", 0));
        crm.answer("queryRecommendItems", "[{\"sku\":{\"id\":11},\"itemName\":\"阿莫西林\",\"price\":\"9.9\"},{\"sku\":{\"id\":12},\"itemName\":\"布洛芬\",\"price\":\"12\"}]");
        MedicationActivity medicationScreen = start(medication);
        tap(medicationScreen, "布洛芬");
        tap(medicationScreen, "阿莫西林");
        click(medicationScreen, R.id.ok);
        returnTo(chat, medicationScreen);
        assertEquals("12,11", crm.last("recommendedMedicationSendTemplate").params.get("skuIds"));
        assertEquals("101", crm.last("recommendedMedicationSendTemplate").params.get("patientId"));
        assertTrue(texts(chat), texts(chat).contains("推荐用药 | 布洛芬 | 阿莫西林 | "));

        tap(chat, "快捷回复");
        crm.answer("getCommonMessages", "[{\"id\":1,\"type\":1,\"content\":\"请按时服药\"},{\"id\":2,\"type\":2,\"content\":\"多喝水，注意休息\"}]");
        ReplyActivity reply = start(expect(chat, ReplyActivity.class, 4031));
        tap(reply, "多喝水，注意休息");
        returnTo(chat, reply);
        assertEquals("多喝水，注意休息", last("101").getContent());

        tap(chat, "续方");
        Intent continuation = expect(chat, ContinuationListActivity.class, 4032);
        start(continuation);
        assertEquals("101", crm.last("continuationListNew").params.get("patientId"));
        assertEquals("301", crm.last("continuationListNew").params.get("chargesListId"));

        tap(chat, "诊疗记录");
        start(expect(chat, PatientDetailActivity.class, -1));
        assertEquals("201", crm.last("getPatientDetail").params.get("id"));
        assertEquals("101", crm.last("getPatientDetail").params.get("patientId"));

        tap(chat, "病历");
        start(expect(chat, ERMListActivity.class, -1));
        assertEquals("201", crm.last("electronicMedicalRecordList").params.get("inquiringPatientId"));

        tap(chat, "问诊单");
        assertTrue(texts(chat), texts(chat).contains("问诊单 | 张三 | 查看详情"));
        tap(chat, "问诊单");
        start(expect(chat, InquiryActivity.class, -1));
        assertEquals("301", crm.last("interrogationDetailsNew").params.get("id"));
    }

    /** J78's checks: a patient id or inquiring patient id of 0 shows the code's message and opens nothing. */
    @Test
    public void j78IdChecks() {
        P2PMessageActivity chat = openChat(2, 1);
        patient("101", "张三", 0, 201, 301, 2, 1);
        tap(chat, "诊疗记录");
        assertEquals("患者ID非法", toast());
        patient("101", "张三", 101, 0, 301, 2, 1);
        tap(chat, "病历");
        assertEquals("问诊人ID非法", toast());
        tap(chat, "诊疗记录");
        assertEquals("问诊人ID非法", toast());
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /** J79: the project's cards draw the custom messages by type; clicks do what each holder says. */
    @Test
    public void j79MessageCards() {
        P2PMessageActivity chat = openChat(2, 1);
        receive("{\"type\":6}");
        receive("{\"type\":21,\"autoSubmit\":1}");
        receive("{\"type\":22}");
        String shown = texts(chat);
        assertTrue(shown, shown.contains("感谢您能及时接诊，已短信通知患者及时上线和您交流。"));
        assertTrue(shown, shown.contains("您给患者推荐的药品正在由平台医生进行审核和处方开具，请稍等。"));
        assertTrue(shown, shown.contains("患者申请的处方已开具，请及时对患者进行后续的用药指导和复诊"));
        receive("{\"type\":8,\"name\":\"张三\",\"inquiringID\":301,\"doctorName\":\"王医生\",\"dateText\":\"2024年5月6日\",\"department\":\"内科\",\"prescriptionId\":501}");
        receive("{\"type\":10,\"list\":[{\"skuId\":11,\"name\":\"阿莫西林\"},{\"skuId\":12,\"name\":\"布洛芬\"}]}");
        receive("{\"type\":" + MessageFragment.TYPE_INTERROGATION + ",\"inquiringID\":301,\"name\":\"张三\"}");
        receive("{\"type\":" + MsgViewHolderFactory.TYPE_FINISHED + "}");
        receive("{\"type\":" + MsgViewHolderFactory.TYPE_FIRST_FREE + "}");
        receive("{\"type\":" + MsgViewHolderFactory.TYPE_HELPER + ",\"hasMore\":1,\"problems\":["
                + "{\"title\":\"如何开处方\",\"pageUrl\":\"http://portal.example/help/1\"},{\"title\":\"如何退诊\",\"pageUrl\":\"http://portal.example/help/2\"}]}");
        shown = texts(chat).replaceAll("[0-9]+:[0-9]+ \\| ", "");
        assertTrue(shown, shown.contains("张三 | 电子处方 | 张三 | 2024年5月6日 | 王医生 | 内科 | 查看详情 | "));
        // no cart adder on the doctor's side: the drug card only lists the medicines
        assertTrue(shown, shown.contains("张三 | 推荐用药 | 阿莫西林 | 布洛芬 | 张三 | 问诊单"));
        assertTrue(shown, shown.contains("本次问诊已结束 | 本次问诊为首次免费问诊 | 张三 | 医生助手为您解答常见问题 | 如何开处方 | 如何退诊 | 查看更多"));

        tap(chat, "电子处方");
        assertEquals(501, expect(chat, ScanExrActivity.class, -1).getIntExtra("id", 0));
        assertNull(clickable(chat, "阿莫西林"));
        tap(chat, "问诊单");
        assertEquals(301, expect(chat, InquiryActivity.class, -1).getIntExtra("id", 0));
        tap(chat, "如何退诊");
        assertEquals("http://portal.example/help/2", expect(chat, WebActivity.class, -1).getStringExtra("url"));
        tap(chat, "查看更多");
        expect(chat, UserHelpListActivity.class, -1);
    }

    /** J39: a chat waiting for the doctor or its video slot offers 退诊, with reasons from the dictionary the splash loads; no reason, or "other" without text, is refused; a consultation in progress offers none. */
    @Test
    public void j39WithdrawFromChat() {
        crm.answer("getByNames", "{\"doctor_title\":[],\"refund_diagnostic\":["
                + "{\"id\":1,\"name\":\"患者信息不全\",\"value\":\"1\"},{\"id\":5,\"name\":\"其他\",\"value\":\"5\"}]}");
        crm.answer("refundDiagnostic", "null");
        start(EnterActivity.class);
        P2PMessageActivity chat = openChat(1, 2, "scheduleStart", System.currentTimeMillis() + 86400000L);
        waitFor(() -> chat.findViewById(R.id.withdraw_bar).getVisibility() == View.VISIBLE);
        tap(chat, "退诊");
        CauseWithdrawalActivity cause = start(expect(chat, CauseWithdrawalActivity.class, -1));
        String shown = texts(cause);
        assertTrue(shown, shown.contains("退诊理由 | 患者信息不全 | 其他"));
        click(cause, R.id.sub);
        assertEquals("请选择退诊理由", toast());
        tap(cause, "其他");
        assertEquals(View.VISIBLE, cause.findViewById(R.id.other).getVisibility());
        click(cause, R.id.sub);
        assertEquals("请填写其他的理由", toast());
        assertNull(crm.last("refundDiagnostic"));

        ((EditText) cause.findViewById(R.id.other)).setText("患者要求线下就诊");
        click(cause, R.id.sub);
        assertEquals("301", crm.last("refundDiagnostic").params.get("chargesListId"));
        assertEquals("5", crm.last("refundDiagnostic").params.get("reasonId"));
        assertEquals("患者要求线下就诊", crm.last("refundDiagnostic").params.get("reason"));
        assertTrue(cause.isFinishing());

        patient("101", "张三", 101, 201, 301, 2, 1, "visitTime", System.currentTimeMillis());
        waitFor(() -> chat.findViewById(R.id.withdraw_bar).getVisibility() == View.GONE);
    }

    /** J80: the status bar shows the consultation's state from the session extension, every second, and hides the input bar outside a consultation. */
    @Test
    public void j80StatusBar() {
        long now = System.currentTimeMillis();
        P2PMessageActivity chat = openChat(1, 1, "payTime", now - 65 * 60000L);
        assertTrue(texts(chat), texts(chat).startsWith("张三 | 待接诊 | 患者已等待1小时5分钟，请尽快接诊 | "));
        assertEquals(View.GONE, chat.findViewById(com.netease.nim.uikit.R.id.nim_input_bar).getVisibility());

        patient("101", "张三", 101, 201, 301, 2, 1, "visitTime", now);
        waitFor(() -> texts(chat).contains("问诊中 | 23:59:"));
        String first = status(chat);
        waitFor(() -> !status(chat).equals(first));
        assertTrue(status(chat), status(chat).matches("23:59:[0-5][0-9]后问诊自动结束"));
        assertEquals(View.VISIBLE, chat.findViewById(com.netease.nim.uikit.R.id.nim_input_bar).getVisibility());
        assertTrue(texts(chat).contains("视频问诊"));

        patient("101", "张三", 101, 201, 301, 1, 2, "scheduleStart", now + 86400000L);
        waitFor(() -> texts(chat).contains("待开始 | 开始时间："));
        patient("101", "张三", 101, 201, 301, 10, 1);
        waitFor(() -> texts(chat).contains("已退诊 | 退诊理由：超时未处理"));
        patient("101", "张三", 101, 201, 301, 3, 1);
        waitFor(() -> texts(chat).contains("已完成 | 您已结束问诊"));
        assertEquals(View.GONE, chat.findViewById(com.netease.nim.uikit.R.id.nim_input_bar).getVisibility());

        // the bar's timer: the chat opened next replaces it, and it stops once that chat is closed
        long timers = timers();
        ActivityController<P2PMessageActivity> again = Robolectric.buildActivity(P2PMessageActivity.class, chat.getIntent()).setup();
        assertEquals(timers, timers());
        again.pause().stop().destroy();
        waitFor(() -> timers() == timers - 1);
    }

    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    // ---- helpers ----

    private void imLogin() {
        NimUtil.getInstance().login(RuntimeEnvironment.getApplication(), "doctor7", "im-token-7");
        settle();
    }

    /** Starts the app again from the launcher, with the CRM login and the IM account that the last login kept. */
    private MainActivity restart() {
        keptImAccount();
        RuntimeEnvironment.getApplication().onCreate();
        Activity splash = start(EnterActivity.class);
        advance(2000);
        return next(splash);
    }

    /** The IM account and token that the last login kept (NimUtil.login saves them), with IM signed out as after a restart. */
    private void keptImAccount() {
        Preferences.saveUserAccount("doctor7");
        Preferences.saveUserToken("im-token-7");
    }

    private static void patient(String account, String name, int patientId, int inquiringPatientId, int inquiringId, int status, int adviceWay, Object... more) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("patientId", patientId);
        ext.put("inquiringPatientId", inquiringPatientId);
        ext.put("inquiringId", inquiringId);
        ext.put("status", status);
        ext.put("adviceWay", adviceWay);
        for (int i = 0; i < more.length; i += 2) {
            ext.put((String) more[i], more[i + 1]);
        }
        NimServer.getFriendByAccount(account).setExtension(ext);
        NimServer.putUser(new NimUserInfo(account, name, null));
    }

    /** The doctor's assistant: a friend marked isDoctorHelper, kept on Home as patient id 1. */
    private static void helper(String account, String name) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("isDoctorHelper", 1);
        ext.put("patientId", 1);
        NimServer.getFriendByAccount(account).setExtension(ext);
        NimServer.putUser(new NimUserInfo(account, name, null));
    }

    /** Home's status call: the audit states and the patients whose chats the Home list shows. */
    private void home(int auditFive, String patientIds) {
        crm.answer("checkStatusNew", "{\"auditThreeStatus\":3,\"auditFiveStatus\":" + auditFive + ",\"isAgreeProtocol\":true,"
                + "\"messageList\":[{\"content\":\"系统通知\"}],\"patientIds\":[" + patientIds + "]}");
    }

    /** Logs in, opens Home with patient 101's chat (张三) in the given state and taps its row. */
    private P2PMessageActivity openChat(int status, int adviceWay, Object... more) {
        imLogin();
        patient("101", "张三", 101, 201, 301, status, adviceWay, more);
        NimServer.receive(MessageBuilder.createTextMessage("101", SessionTypeEnum.P2P, "医生你好"));
        home(3, "101");
        MainActivity main = start(MainActivity.class);
        tap(main, "张三");
        P2PMessageActivity chat = next(main);
        drain(chat);
        return chat;
    }

    private void receive(String json) {
        NimServer.receive(MessageBuilder.createCustomMessage("101", SessionTypeEnum.P2P, new JsonAttachment(json)));
        settle();
    }

    /** Forgets the screens started so far (MainActivity's permission request among them). */

    private static IMMessage last(String account) {
        List<IMMessage> list = NimServer.queryMessageList(account, SessionTypeEnum.P2P);
        return list.get(list.size() - 1);
    }

    private static String status(P2PMessageActivity chat) {
        return ((TextView) chat.findViewById(com.netease.nim.uikit.R.id.status_time)).getText().toString();
    }

    /** The screen the chat started last: its class and request code (-1: started without a result). */
    private static Intent expect(Activity from, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(requestCode, forResult == null || forResult.intent != intent ? -1 : forResult.requestCode);
        return intent;
    }

    /** Hands a finished screen's result back to the chat that started it. */
    private void returnTo(Activity chat, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(chat).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** The picker the chat started takes the given gallery/camera answer; its result goes back to the chat. */
    private void pick(P2PMessageActivity chat, Intent answer) {
        Intent intent = expect(chat, PickImageActivity.class, shadowOf(chat).peekNextStartedActivityForResult().requestCode);
        PickImageActivity picker = start(intent);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, answer);
        returnTo(chat, picker);
    }

    /** The nearest view around the shown text that reacts to a click, or null. */
    private static View clickable(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
}
