/*
 * Robolectric tests that drive the message box, the system notices and the web page from the
 * screens that open them. Each test logs in with USER, scripts server replies with crm.answer,
 * then starts an activity and clicks or taps through it. Results are checked in three places: the
 * text on screen from texts, the next started intent from the Robolectric shadow, and the requests
 * recorded by crm.received and crm.last. NimServer is reset and then fed incoming chat messages so
 * that the assistant row has a recent contact to show. settle() runs pending work before each
 * assertion that depends on it.
 */
package com.sytenia.crm.doctor;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.sytenia.comm.util.DateUtil;
import com.sytenia.crm.doctor.acce.WebActivity;
import com.sytenia.crm.doctor.landing.LoginActivity;
import com.sytenia.crm.doctor.message.ConsultingActivity;
import com.sytenia.crm.doctor.message.MessageActivity;
import com.sytenia.crm.doctor.message.NotificationActivity;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;
import com.sytenia.crm.doctor.prescription.ErxActivity;
import com.sytenia.crm.doctor.prescription.ScanExrActivity;
import com.sytenia.crm.doctor.reg.FiveActivity;
import com.sytenia.crm.doctor.reg.RegInfoActivity;
import com.sytenia.crm.doctor.reg.UploadActivity;
import com.sytenia.crm.doctor.service.ServiceActivity;

import cn.org.bjca.sdk.core.kit.SignetActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.sytenia.crm.doctor.InquiryJobsTest.MY_INFO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message box, the notifications (J71, J72) and the web page (J82), from the screens that lead to them. */
public class MessageWebJobsTest extends AppTestBase {
    /**
     * Logged-in user as JSON. Its userId 7, token t-7 and userName come back later as the
     * readAllMessage userId param and as the web page's cookies.
     */
    private static final String USER = "{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2}";

    /** J71: Home's message box lists the groups (the assistant row from IM); "全部已读" tells Main, rows open their screens. */
    @Test
    public void messageBox() {
        loggedIn(USER);
        // Main's Mine tab requests myInfo, so the number of those calls tells when Main reloads.
        crm.answer("myInfo", MY_INFO);
        // Group list with two rows. Type 2 comes back empty but is shown as the assistant row,
        // filled from IM. Type 1 carries its own count of 3, its content and its time.
        crm.answer("messageBoxList", "[{\"type\":2,\"count\":0,\"content\":\"\",\"scheduleTime\":\"\"},"
                + "{\"type\":1,\"count\":3,\"content\":\"您的处方已审核通过\",\"scheduleTime\":\"05-02 10:00\"}]");
        crm.answer("readAllMessage", "null");
        // The reset comes before Main starts, so the recent contacts hold only the two messages
        // below. The p5 chat then ends with "谢谢医生" and 2 unread.
        NimServer.reset();
        Activity main = start(MainActivity.class);
        NimServer.receive(MessageBuilder.createTextMessage("p5", SessionTypeEnum.P2P, "医生您好"));
        NimServer.receive(MessageBuilder.createTextMessage("p5", SessionTypeEnum.P2P, "谢谢医生"));
        settle();
        click(main, R.id.mesLay);
        MessageActivity box = next(main);
        String shown = texts(box);
        // The expected time is formatted from the first recent contact's own time, so it matches
        // whatever time NimServer recorded.
        assertTrue(shown, shown.contains("消息盒子 | 全部已读 | 咨询助手 | " + DateUtil.formatDateTime(NimServer.queryRecentContacts().get(0).getTime())
                + " | 谢谢医生 | 2 | 系统通知 | 05-02 10:00 | 您的处方已审核通过 | 3"));

        // the chat is read: the assistant row keeps the message and drops its count when the box reloads
        NimServer.clearUnreadCount("p5", SessionTypeEnum.P2P);
        // Lets the unread change reach the box before the count is taken.
        settle();
        // myInfo calls are counted before the click, so the +1 check isolates the reload caused by
        // the all_read broadcast.
        int myInfos = crm.received("myInfo").size();
        click(box, R.id.right_btn);
        assertTrue(texts(box), texts(box).contains(" | 谢谢医生 | 系统通知 | "));
        assertEquals("7", crm.last("readAllMessage").params.get("userId"));
        assertEquals("Main's Mine tab reloads on the all_read broadcast", myInfos + 1, crm.received("myInfo").size());
        // Two requests in all: the first load of the box and the reload after "全部已读" succeeds.
        assertEquals(2, crm.received("messageBoxList").size());
        // a failed "全部已读" closes the loading and says why
        crm.answer("readAllMessage", false, "网络异常", "null");
        click(box, R.id.right_btn);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络异常", toast());

        // Tapping the system notice row passes the row's type, 1, on to the notification screen.
        tap(box, "您的处方已审核通过");
        Intent notifications = shadowOf(box).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), notifications.getComponent().getClassName());
        assertEquals(1, notifications.getIntExtra("type", 0));
        // The assistant row opens the consulting list, not a single chat.
        tap(box, "谢谢医生");
        assertEquals(ConsultingActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
    }

    /** J72: Home's system notices list messageChildList; a tap marks it read and opens the chat of childType 8. */
    @Test
    public void notificationOpensChat() {
        loggedIn(USER);
        // Two notices. Only id 41 has childType 8 and a toUserId, so only it leads to a chat.
        crm.answer("messageChildList", "[{\"id\":41,\"content\":\"患者王五向您发起了问诊\",\"time\":\"05-02 09:00\",\"childType\":8,"
                + "\"messageBoxParam\":{\"toUserId\":\"p5\"}},"
                + "{\"id\":42,\"content\":\"您的服务设置已更新\",\"time\":\"05-01 08:00\",\"childType\":14}]");
        crm.answer("updateMessageBoxReadStatus", "null");
        Activity main = start(MainActivity.class);
        click(main, R.id.msg_box);
        NotificationActivity notices = next(main);
        // Opening the notice list from Home asks for group type 1 as a string param.
        assertEquals("1", crm.last("messageChildList").params.get("type"));
        String shown = texts(notices);
        assertTrue(shown, shown.contains("系统通知 | 05-02 09:00 | 患者王五向您发起了问诊 | 05-01 08:00 | 您的服务设置已更新"));
        tap(notices, "患者王五向您发起了问诊");
        settle();
        // The tapped notice's id is sent as a string before the chat opens.
        assertEquals("41", crm.last("updateMessageBoxReadStatus").params.get("id"));
        Intent chat = shadowOf(notices).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p5", chat.getStringExtra("account"));
    }

    /** J72: each childType opens its screen (certification screens by the states myInfo gave: 3 and 3). */
    @Test
    @Config(qualifiers = "h2000dp")
    public void notificationRoutes() {
        // The h2000dp qualifier makes the screen 2000dp tall, leaving room for all nine notice
        // rows below.
        loggedIn(USER);
        crm.answer("myInfo", MY_INFO);
        // One notice per childType. n2 adds prescriptionStatus 4 with string ids. n19 carries both
        // patient ids. n22 has an empty messageBoxParam. n30 carries its scheme inside the param
        // field as a JSON string.
        crm.answer("messageChildList", "["
                + "{\"id\":1,\"content\":\"n1\",\"childType\":1},"
                + "{\"id\":2,\"content\":\"n2\",\"childType\":2,\"prescriptionStatus\":4,\"messageBoxParam\":{\"prescriptionId\":\"88\",\"inquiringID\":\"301\"}},"
                + "{\"id\":9,\"content\":\"n9\",\"childType\":9,\"messageBoxParam\":{\"prescriptionId\":\"89\"}},"
                + "{\"id\":11,\"content\":\"n11\",\"childType\":11},"
                + "{\"id\":13,\"content\":\"n13\",\"childType\":13},"
                + "{\"id\":14,\"content\":\"n14\",\"childType\":14},"
                + "{\"id\":19,\"content\":\"n19\",\"childType\":19,\"messageBoxParam\":{\"patientId\":\"21\",\"inquiringPatientId\":\"11\"}},"
                + "{\"id\":22,\"content\":\"n22\",\"childType\":22,\"messageBoxParam\":{}},"
                + "{\"id\":30,\"content\":\"n30\",\"childType\":30,\"param\":\"{\\\"scheme\\\":\\\"haoyao://crm.doctor/main?tab=2\\\"}\"}]");
        Activity main = start(MainActivity.class);
        click(main, R.id.msg_box);
        NotificationActivity notices = next(main);

        assertEquals(SignetActivity.class.getName(), route(notices, "n1").getComponent().getClassName());
        Intent erx = route(notices, "n2");
        assertEquals(ErxActivity.class.getName(), erx.getComponent().getClassName());
        // The string ids are read as ints: inquiringID "301" becomes the id extra and
        // prescriptionId "88" stays prescriptionId.
        assertEquals(301, erx.getIntExtra("id", 0));
        assertEquals(88, erx.getIntExtra("prescriptionId", 0));
        assertTrue(erx.getBooleanExtra("editFlag", false));
        Intent scan = route(notices, "n9");
        assertEquals(ScanExrActivity.class.getName(), scan.getComponent().getClassName());
        // For childType 9 the prescriptionId, 89, is passed as the id extra.
        assertEquals(89, scan.getIntExtra("id", 0));
        assertEquals(RegInfoActivity.class.getName(), route(notices, "n11").getComponent().getClassName());
        assertEquals(FiveActivity.class.getName(), route(notices, "n13").getComponent().getClassName());
        assertEquals(ServiceActivity.class.getName(), route(notices, "n14").getComponent().getClassName());
        Intent patient = route(notices, "n19");
        assertEquals(PatientDetailActivity.class.getName(), patient.getComponent().getClassName());
        // The id extra comes from inquiringPatientId (11) and the patientId extra from patientId
        // (21).
        assertEquals(11, patient.getIntExtra("id", 0));
        assertEquals(21, patient.getIntExtra("patientId", 0));
        // without its ids the patient screen opens empty
        assertEquals(0, route(notices, "n22").getIntExtra("id", -1));
        Intent scheme = route(notices, "n30");
        assertEquals(Intent.ACTION_VIEW, scheme.getAction());
        assertEquals("haoyao://crm.doctor/main?tab=2", scheme.getDataString());
        // The tab extra, 2, is parsed from the scheme's query "tab=2".
        assertEquals(2, scheme.getIntExtra("tab", 0));
        settle();
        // Nine taps and nine read-status updates: each tapped notice is marked read, whatever
        // screen it opens.
        assertEquals(9, crm.received("updateMessageBoxReadStatus").size());
    }

    /**
     * Taps the row with this text and returns the activity it started, failing with the text when
     * nothing opened. getNextStartedActivity consumes the intent, so each call sees only the one
     * its own tap started.
     */
    private Intent route(Activity notices, String text) {
        tap(notices, text);
        Intent intent = shadowOf(notices).getNextStartedActivity();
        assertTrue("nothing opened for " + text, intent != null);
        return intent;
    }

    /** J82: Mine "银行卡" opens the portal page with its title, the app's user agent and the login cookies. */
    @Test
    public void webPageFromMine() {
        loggedIn(USER);
        crm.answer("myInfo", MY_INFO);
        Activity main = start(MainActivity.class);
        click(main, R.id.bank);
        WebActivity web = next(main);
        WebView view = web.findViewById(R.id.web_view);
        // The bank card url is the portal address followed by the bank card list path.
        assertEquals("http://portal.example/doctor/bankCard/list", shadowOf(view).getLastLoadedUrl());
        assertEquals("银行卡", ((TextView) web.findViewById(R.id.title)).getText().toString());
        // The app appends its own tag to the WebView's default user agent.
        assertTrue(view.getSettings().getUserAgentString().endsWith("[JKDoctor/Android/1.0]"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // The login cookies are read back for the page's url and must hold all four values from
        // USER plus isDoctor=true.
        String cookies = CookieManager.getInstance().getCookie("http://portal.example/doctor/bankCard/list");
        assertTrue(cookies, cookies.contains("userName=13800000000") && cookies.contains("userId=7")
                && cookies.contains("token=t-7") && cookies.contains("isDoctor=true"));

        // the bank card page's "编辑" opens the delete page
        click(web, R.id.right_btn);
        Intent edit = shadowOf(web).getNextStartedActivity();
        // The edit button opens another web page, passing its url and title as extras.
        assertEquals("http://portal.example/doctor/bankCard/toDelete", edit.getStringExtra("url"));
        assertEquals("编辑银行卡", edit.getStringExtra("title"));
    }

    /** J82: the login page's agreement ("//" url) opens in the web page; its links go to the app's screens. */
    @Test
    public void webPageLinks() {
        // There is no login here: the agreement is reachable from the login screen itself.
        Activity login = start(LoginActivity.class);
        click(login, R.id.zcxy);
        WebActivity web = next(login);
        WebView view = web.findViewById(R.id.web_view);
        // The agreement's "//" address is loaded with http: in front.
        assertEquals("http://sale.shop.example/m/1326/index.html", shadowOf(view).getLastLoadedUrl());
        assertEquals("注册协议", ((TextView) web.findViewById(R.id.title)).getText().toString());
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A tel: link returns true, so the WebView does not load it; a VIEW intent is started with
        // the same data instead.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:400-555-0100"));
        Intent tel = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:400-555-0100", tel.getDataString());
        // The login, denied and noAuth pages are each caught and each sends the user back to
        // LoginActivity.
        for (String url : new String[]{"http://portal.example/sysuser/login", "http://portal.example/sysuser/denied", "http://portal.example/doctor/noAuth"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, url));
            assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        }
        // The app's own haoyao scheme is passed on as intent data unchanged.
        assertTrue(client.shouldOverrideUrlLoading(view, "haoyao://crm.doctor/main"));
        assertEquals("haoyao://crm.doctor/main", shadowOf(web).getNextStartedActivity().getDataString());
        // The upload path opens the app's upload screen instead of the page.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://portal.example/doctor/uploadUserFile?type=1"));
        assertEquals(UploadActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://portal.example/doctor/askdoctorDetail?id=301"));
        Intent inquiry = shadowOf(web).getNextStartedActivity();
        assertEquals(ErxActivity.class.getName(), inquiry.getComponent().getClassName());
        assertEquals(301, inquiry.getIntExtra("id", 0));
        // chargetListId 302 becomes the id extra with scan set to true. The extra query param x=1
        // does not get in the way.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://portal.example/doctor/toPat?chargetListId=302&x=1"));
        Intent prescription = shadowOf(web).getNextStartedActivity();
        assertEquals(302, prescription.getIntExtra("id", 0));
        assertTrue(prescription.getBooleanExtra("scan", false));
        // A toUserId anywhere in the query opens a chat with that account.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://portal.example/doctor/test?toUserId=p9"));
        assertEquals("p9", shadowOf(web).getNextStartedActivity().getStringExtra("account"));

        // a plain page loads in the WebView
        assertFalse(client.shouldOverrideUrlLoading(view, "http://sale.shop.example/m/1326/page2.html"));
        assertNull(shadowOf(web).getNextStartedActivity());
        // The app_finish url closes the web page instead of loading.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://portal.example/app_finish"));
        assertTrue(web.isFinishing());
    }
}
