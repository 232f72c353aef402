/*
 * Tests the main screen under Robolectric with canned CRM answers and the NetEase IM test server.
 * It covers the Home and Mine tabs, the review notice, banners, push routing, log out, version
 * update and download, permissions and a 401. Before each test, receiver export flags are
 * validated, the IM server is reset and a user is logged in. After each test, the flag is cleared.
 * Tests usually register answers, call `startMain()` (which removes the system permission request
 * from the started-activity queue), find a fragment with `fragment()`, click a view with `tap()`
 * and inspect the intent it started. `started()` and `next()` drain the started-activity queue
 * until a match, so each intent can be consumed only once.
 */
package com.sytenia.crm.doctor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.crm.doctor.acce.WebActivity;
import com.sytenia.crm.doctor.inquiry.InquiryListActivity;
import com.sytenia.crm.doctor.landing.EnterActivity;
import com.sytenia.crm.doctor.landing.LoginActivity;
import com.sytenia.crm.doctor.message.MessageActivity;
import com.sytenia.crm.doctor.message.NotificationActivity;
import com.sytenia.crm.doctor.mypharmacy.MyPharmacyActivity;
import com.sytenia.crm.doctor.patient.MyCodeActivity;
import com.sytenia.crm.doctor.patient.UserHelpListActivity;
import com.sytenia.crm.doctor.reg.ProtocolUpdateActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.CrmPrefs;
import com.sytenia.service.LoginSession;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, Home (J15, J17–J19), Mine (J73–J75), log out (J3), update (J85), push (J86), J87. */
public class MainJobsTest extends AppTestBase {
    /**
     * The logged-in user. Its token and userId reappear as request parameters.
     */
    static final String USER = "{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2}";
    /**
     * The Home status answer ends in a %s placeholder, so tests can splice extra fields before the
     * closing brace, as the review notice test does with doctorDetail. Patient 11 is listed as
     * ongoing, patient 12 as finished, and no other patient is listed.
     */
    static final String HOME = "{\"bannerList\":[{\"picUrl\":\"http://crm.example/file/b1.png\",\"url\":\"http://portal.example/news/1\",\"title\":\"上线公告\"},"
            + "{\"picUrl\":\"http://crm.example/file/b2.png\",\"url\":\"http://portal.example/news/2\",\"title\":\"处方说明\"}],"
            + "\"messageCount\":3,\"messageList\":[{\"content\":\"认证已通过\"},{\"content\":\"旧消息\"}],"
            + "\"auditThreeStatus\":3,\"auditFiveStatus\":2,\"auditRemarkThree\":\"\",\"auditRemarkFive\":\"\",\"isAgreeProtocol\":true,"
            + "\"patientIds\":[11],\"finishPatientIds\":[12],\"toBeTreatedPatientIds\":[],\"toStartPatientIds\":[]%s}";

    /**
     * Builds the Mine profile answer. three is the certification status, five the filing status,
     * and isPrescription switches the prescription rows. For example, mine(3, 3, 1) shows
     * certified and filed and the signature rows, while mine(1, 1, 0) shows go-to links and
     * history instead.
     */
    static String mine(int three, int five, int isPrescription) {
        return "{\"name\":\"王医生\",\"imageUrl\":\"\",\"messageBoxCount\":5,\"auditThreeStatus\":" + three + ",\"auditRemarkThree\":\"\","
                + "\"auditFiveStatus\":" + five + ",\"auditRemarkFive\":\"\",\"auditStatusName\":\"已备案\",\"statusName\":\"已认证\","
                + "\"doctor\":{\"titleName\":\"主治医师\",\"hospitalName\":\"示例第一医院\",\"departmentName\":\"心内科\",\"clientId\":\"client-7\",\"isPrescription\":" + isPrescription + "}}";
    }

    @Before
    public void loggedInDoctor() {
        // as Android 14 does for an app that targets SDK 34: a receiver must say whether other apps may reach it
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // Clears accounts, friends and messages held from earlier tests, so each test sees only
        // the IM state it sets up.
        NimServer.reset();
        loggedIn(USER);
    }

    @After
    public void stopValidating() {
        // The property is process-wide, so it is cleared to keep it out of other test classes.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    // ---- J15 Home ----

    @Test
    public void homeShowsDashboardAndConversations() {
        // Formatting with an empty string sends the answer without extra fields.
        crm.answer("checkStatusNew", String.format(HOME, ""));
        // newPatient feeds the badge on the patient list tab.
        crm.answer("countPatient", "{\"newPatient\":4}");
        MainActivity main = startMain();
        View home = fragment(main, HomeFragment.class).getView();
        // Before any message arrives, Home shows the no-conversation placeholder.
        assertTrue(texts(home), texts(home).contains("暂无咨询消息"));
        // the first messages reach an empty Home, whose placeholder row is never bound as a chat
        patient("p11", 11, 2, "张三", "医生您好");
        patient("p12", 12, 3, "李四", "谢谢医生");
        // Patient 99 is in none of the Home answer's id lists, so its chat must stay off Home.
        patient("p99", 99, 2, "王五", "不在名单");
        settle();

        String shown = texts(home);
        assertFalse(shown, shown.contains("暂无咨询消息"));
        assertTrue(shown, shown.contains("认证已通过"));
        // The patient from patientIds shows as ongoing, and the one from finishPatientIds shows as
        // ended.
        assertTrue(shown, shown.contains("张三 | ") && shown.contains("医生您好") && shown.contains("咨询中"));
        assertTrue(shown, shown.contains("李四 | ") && shown.contains("谢谢医生") && shown.contains("已结束"));
        assertFalse(shown, shown.contains("王五"));
        // messageCount goes to the message box counter. The Home tab badge reads 2, though three
        // messages arrived.
        assertEquals("3", ((TextView) home.findViewById(R.id.messageBoxCount)).getText().toString());
        assertEquals("2", badge(main, R.id.btn_home));
        assertEquals("4", badge(main, R.id.btn_list));
        // Home stores both audit statuses from its answer in LoginSession.
        assertEquals(3, LoginSession.getAuditThreeStatus());
        assertEquals(2, LoginSession.getAuditFiveStatus());
        assertEquals("t-7", crm.last("checkStatusNew").params.get("token"));
        assertEquals("7", crm.last("countPatient").params.get("userId"));

        // Each `tap()` returns the intent the click started, so the tiles are checked by their
        // target class.
        assertEquals(MyCodeActivity.class.getName(), tap(main, home, R.id.yqhz).getComponent().getClassName());
        Intent pharmacy = tap(main, home, R.id.wdyf);
        assertEquals(MyPharmacyActivity.class.getName(), pharmacy.getComponent().getClassName());
        // The pharmacy and the message box are both opened with type 1.
        assertEquals(1, pharmacy.getIntExtra("type", 0));
        assertEquals(InquiryListActivity.class.getName(), tap(main, home, R.id.wdwz).getComponent().getClassName());
        Intent box = tap(main, home, R.id.msg_box);
        assertEquals(NotificationActivity.class.getName(), box.getComponent().getClassName());
        assertEquals(1, box.getIntExtra("type", 0));
        assertEquals(MessageActivity.class.getName(), tap(main, home, R.id.mesLay).getComponent().getClassName());
    }

    @Test
    public void homeOpensProtocolOnlyWhenNotAgreed() {
        // Only isAgreeProtocol is flipped, so the protocol screen's appearance depends on that
        // field alone.
        crm.answer("checkStatusNew", String.format(HOME, "").replace("\"isAgreeProtocol\":true", "\"isAgreeProtocol\":false"));
        MainActivity main = startMain();
        // `started()` drains the queue looking for the protocol screen among everything main
        // started.
        assertTrue(started(main, ProtocolUpdateActivity.class));

        crm.answer("checkStatusNew", String.format(HOME, ""));
        main = startMain();
        assertFalse(started(main, ProtocolUpdateActivity.class));
    }

    @Test
    public void reviewerTypesSeeOnlyMine() {
        // With crmType 3, only the Mine fragment exists and the tab bar is hidden.
        CrmConfig.setCrmType(RuntimeEnvironment.getApplication(), 3);
        MainActivity main = start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.button_ll).getVisibility());
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        View mine = fragment(main, MineFragment.class).getView();
        for (int row : new int[] {R.id.bank, R.id.szzxfwf, R.id.pj}) {
            assertEquals(View.GONE, mine.findViewById(row).getVisibility());
        }
        // Home never loads for this type, so no status request is sent.
        assertNull(crm.last("checkStatusNew"));
    }

    // ---- J17 doctor assistant ----

    @Test
    public void assistantTileOpensHelperChatOrShowsError() {
        crm.answer("checkStatusNew", String.format(HOME, ""));
        crm.answer("queryDoctorHelperImAccount", "{\"imAccount\":\"helper1\"}");
        MainActivity main = startMain();
        View home = fragment(main, HomeFragment.class).getView();
        // The assistant tile asks for the helper's IM account, then opens the P2P chat with it.
        Intent chat = tap(main, home, R.id.yszs);
        assertEquals("com.netease.nim.uikit.business.session.activity.P2PMessageActivity", chat.getComponent().getClassName());
        assertEquals("helper1", chat.getStringExtra("account"));
        assertEquals("t-7", crm.last("queryDoctorHelperImAccount").params.get("token"));

        // This answer form marks the request as failed with a message. The tile starts nothing and
        // toasts the server's message.
        crm.answer("queryDoctorHelperImAccount", false, "助手暂不可用", "null");
        assertNull(tap(main, home, R.id.yszs));
        assertEquals("助手暂不可用", toast());
        // With an empty failure message, the generic failure toast is shown instead.
        crm.answer("queryDoctorHelperImAccount", false, "", "null");
        tap(main, home, R.id.yszs);
        assertEquals("请求失败", toast());
    }

    // ---- J18 review notice ----

    @Test
    public void reviewNoticeShowsItsRowsAndHelperButton() {
        // doctorDetail turns the status answer into a review notice. bigRemind and smaRemind head
        // the dialog, then each key and val pair becomes a row.
        crm.answer("checkStatusNew", String.format(HOME, ",\"doctorDetail\":{\"bigRemind\":\"审核未通过\",\"smaRemind\":\"请按下列说明修改\","
                + "\"detail\":[{\"key\":\"执业证：\",\"val\":\"照片模糊\"},{\"key\":\"职称：\",\"val\":\"与证书不符\"}]}"));
        crm.answer("queryDoctorHelperImAccount", "{\"imAccount\":\"helper1\"}");
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("审核未通过 | 请按下列说明修改 | 执业证： | 照片模糊 | 职称： | 与证书不符"));

        // The helper button closes the notice and opens the assistant chat.
        dialog.findViewById(R.id.doctor_helper).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // Skips any other started intents until the P2P chat.
        Intent chat = next(main, "P2PMessageActivity");
        assertEquals("helper1", chat.getStringExtra("account"));

        // Refreshing Home with the same answer shows the notice again. confirm then only closes
        // it.
        fragment(main, HomeFragment.class).refresh();
        settle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm).performClick();
        settle();
        assertFalse(dialog.isShowing());

        // turned while the notice shows, Home shows it afresh, once
        fragment(main, HomeFragment.class).refresh();
        settle();
        main.recreate();
        settle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("审核未通过"));
        // After recreation, only one notice is showing, not one per Home instance.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    // ---- J19 banner ----

    @Test
    public void bannerOpensItsPageWithTitle() {
        crm.answer("checkStatusNew", String.format(HOME, ""));
        MainActivity main = startMain();
        View home = fragment(main, HomeFragment.class).getView();
        // The banner pager's pages are created from bannerList.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.imageViewpager);
        // Clamped so the current item maps to an existing child.
        View page = pagerChild(pager, pager.getCurrentItem());
        page.findViewById(R.id.index_image).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The first banner opens the web screen with its own title and url.
        assertEquals("上线公告", web.getStringExtra("title"));
        assertEquals("http://portal.example/news/1", web.getStringExtra("url"));
    }

    // ---- J73 Mine ----

    @Test
    public void mineShowsProfileAndRowsOfAFiledDoctor() {
        crm.answer("myInfo", mine(3, 3, 1));
        MainActivity main = startMain();
        View mine = fragment(main, MineFragment.class).getView();
        String shown = texts(mine);
        assertTrue(shown, shown.contains("王医生 | 主治医师 | 示例第一医院 | 心内科"));
        assertTrue(shown, shown.contains("医生认证 | 认证成功"));
        assertTrue(shown, shown.contains("互联网医院备案 | 已备案 | 备案成功"));
        assertTrue(shown, shown.contains("电子处方签名认证"));
        assertTrue(shown, shown.contains("处方列表") && shown.contains("审核用药列表"));
        assertEquals("5", ((TextView) mine.findViewById(R.id.messageBoxCount)).getText().toString());
        // The doctor's clientId is saved to the app preferences under this key.
        assertEquals("client-7", CrmPrefs.readString(RuntimeEnvironment.getApplication(), "YWQ_CLIENT_ID"));
        assertEquals("t-7", crm.last("myInfo").params.get("token"));

        // A certified doctor's certification, header and profile rows all open the registration
        // info screen.
        assertEquals("com.sytenia.crm.doctor.reg.RegInfoActivity", tap(main, mine, R.id.ysrz).getComponent().getClassName());
        assertEquals("com.sytenia.crm.doctor.prescription.PrescriptionListActivity", tap(main, mine, R.id.cflb).getComponent().getClassName());
        assertEquals("com.sytenia.crm.doctor.prescription.RecommendListActivity", tap(main, mine, R.id.shyylb).getComponent().getClassName());
        assertEquals("com.sytenia.crm.doctor.reg.RegInfoActivity", tap(main, mine, R.id.doctorLayout).getComponent().getClassName());
        assertEquals("com.sytenia.crm.doctor.reg.RegInfoActivity", tap(main, mine, R.id.grzl).getComponent().getClassName());
        assertEquals(InquiryListActivity.class.getName(), tap(main, mine, R.id.wzlb).getComponent().getClassName());
        assertEquals("com.sytenia.crm.doctor.service.ServiceActivity", tap(main, mine, R.id.szzxfwf).getComponent().getClassName());
        assertEquals("com.sytenia.crm.doctor.inquiry.AppraiseListActivity", tap(main, mine, R.id.pj).getComponent().getClassName());
        assertEquals(MyCodeActivity.class.getName(), tap(main, mine, R.id.ewm).getComponent().getClassName());
        assertEquals(UserHelpListActivity.class.getName(), tap(main, mine, R.id.syjc).getComponent().getClassName());
        // The signature row sits inside the grrz container and opens the signature kit's activity.
        Intent sign = tap(main, mine.findViewById(R.id.grrz), R.id.sr);
        assertEquals("cn.org.bjca.sdk.core.kit.SignetActivity", sign.getComponent().getClassName());
    }

    @Test
    public void mineOfAnUnfiledDoctorLeadsToFilingAndTellsWhyTheHeaderIsShut() {
        crm.answer("myInfo", mine(1, 1, 0));
        MainActivity main = startMain();
        View mine = fragment(main, MineFragment.class).getView();
        String shown = texts(mine);
        // Status 1 for both shows go-to actions. Without prescription rights, the history row
        // replaces the prescription rows.
        assertTrue(shown, shown.contains("医生认证 | 去认证"));
        assertTrue(shown, shown.contains("互联网医院备案 | 已备案 | 去备案"));
        assertTrue(shown, shown.contains("历史推荐"));
        assertFalse(shown, shown.contains("电子处方签名认证") || shown.contains("审核用药列表"));
        // An uncertified doctor is led to the info screen, and an unfiled one to the filing
        // screen.
        assertEquals("com.sytenia.crm.doctor.reg.InfoActivity", tap(main, mine, R.id.ysrz).getComponent().getClassName());
        assertEquals("com.sytenia.crm.doctor.reg.FiveActivity", tap(main, mine, R.id.grzl).getComponent().getClassName());
        assertEquals("com.sytenia.crm.doctor.prescription.RecommendPrescriptionListActivity", tap(main, mine, R.id.cflb).getComponent().getClassName());

        // The header opens nothing and toasts why.
        assertNull(tap(main, mine, R.id.doctorLayout));
        assertEquals("您尚未完成医生认证，请先前往认证信息", toast());
        // With certification 2, filing 2 gives the under-review toast and filing 4 gives the
        // not-certified toast.
        for (int five : new int[] {2, 4}) {
            crm.answer("myInfo", mine(2, five, 0));
            // The profile is reloaded so the new statuses take effect before the header is tapped.
            fragment(main, MineFragment.class).loadUserInfo();
            settle();
            assertNull(tap(main, mine, R.id.doctorLayout));
            assertEquals(five == 2 ? "您的医生认证信息正在审核中，请耐心等待" : "您尚未完成医生认证，请先前往认证信息", toast());
        }
        // certification 2 with filing 4 has no certification screen: the row's tap opens nothing
        assertNull(tap(main, mine, R.id.ysrz));
    }

    /** J15, J73: a recreated main screen's tabs refresh the fragments that it shows. */
    @Test
    public void recreatedMainRefreshesTheTabsItShows() {
        crm.answer("myInfo", mine(3, 3, 0));
        // `setup()` runs the main screen through its start-up lifecycle before recreation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Recreation replaces the activity. The tabs of the new instance must still reach the
        // restored fragments.
        MainActivity main = controller.recreate().get();
        settle();
        int loads = crm.received("myInfo").size();
        // Selecting the Mine tab reloads the profile once.
        click(main, R.id.btn_mine);
        assertEquals(loads + 1, crm.received("myInfo").size());
        assertTrue(texts(main), texts(fragment(main, MineFragment.class).getView()).contains("医生认证 | 认证成功"));
    }

    /** J19: the banner is a quarter of the screen's width high, plus the status bar, on a dense screen too. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void homeBannerHeightOnADenseScreen() {
        MainActivity main = startMain();
        View banner = fragment(main, HomeFragment.class).getView().findViewById(R.id.imageViewpager);
        // The expected height is a quarter of the screen width plus the status bar height, with
        // both read from DeviceUtil at this density.
        assertEquals(DeviceUtil.getScreenWidth() / 4 + DeviceUtil.getStatusBarHeight(), banner.getLayoutParams().height);
    }

    // ---- J74 tutorials ----

    @Test
    public void tutorialsListAndOpenEachPage() {
        crm.answer("getUseTutorialList", "[{\"context\":\"如何开处方\",\"url\":\"http://portal.example/help/1\"},"
                + "{\"context\":\"如何设置价格\",\"url\":\"http://portal.example/help/2\"}]");
        MainActivity main = startMain();
        // The tutorials row's intent is started directly to get the list screen.
        Intent open = tap(main, fragment(main, MineFragment.class).getView(), R.id.syjc);
        Activity list = start(open);
        String shown = texts(list);
        assertTrue(shown, shown.contains("使用教程") && shown.contains("如何开处方 | 如何设置价格"));
        // Tutorials are requested from page 1 with the user's token.
        assertEquals("1", crm.last("getUseTutorialList").params.get("pageNo"));
        assertEquals("t-7", crm.last("getUseTutorialList").params.get("token"));

        rowWithText(findList(list.getWindow().getDecorView()), "如何设置价格").performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The web title is the fixed tutorial label, a dash and the item's context.
        assertEquals("使用教程-如何设置价格", web.getStringExtra("title"));
        assertEquals("http://portal.example/help/2", web.getStringExtra("url"));
    }

    // ---- J75 bank cards, service phone, about ----

    @Test
    public void bankServicePhoneAndAboutRows() {
        crm.answer("myInfo", mine(3, 3, 0));
        MainActivity main = startMain();
        View mine = fragment(main, MineFragment.class).getView();
        // The bank row opens a web page titled for bank cards.
        Intent bank = tap(main, mine, R.id.bank);
        assertEquals(WebActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals("银行卡", bank.getStringExtra("title"));
        assertEquals("http://portal.example/doctor/bankCard/list", bank.getStringExtra("url"));
        Intent call = tap(main, mine, R.id.cs);
        // The service phone row uses ACTION_VIEW with a tel uri, which opens the dialer rather
        // than calling.
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:400-555-0100", call.getDataString());
        // About opens a web page with its own title and url.
        Intent about = tap(main, mine, R.id.gywm);
        assertEquals("关于示例互联网医院", about.getStringExtra("title"));
        assertEquals("http://hospital.example/m/1289/", about.getStringExtra("url"));
    }

    // ---- J3 log out ----

    @Test
    public void logOutForgetsUserAndNextStartGoesToLogin() {
        // An IM login first, so the logout can be seen clearing the IM account.
        NimServer.login(new LoginInfo("doctor7", "im-token-7"));
        MainActivity main = startMain();
        Intent login = tap(main, fragment(main, MineFragment.class).getView(), R.id.loginOut);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Log out removes the stored user from preferences and logs out of IM, then opens login
        // and finishes main.
        assertNull(CrmPrefs.readString(RuntimeEnvironment.getApplication(), "LOGINED_USER_INFO"));
        assertNull(NimServer.getAccount());

        Activity enter = start(EnterActivity.class);
        // Moves the clock 2000 ms so the entry screen gets to open its next screen. With no stored
        // user, that screen is login.
        advance(2000);
        assertTrue(next(enter) instanceof LoginActivity);
    }

    // ---- J85 version check and update ----

    @Test
    public void versionCheckShowsNothingWhenCurrentAndAForcedUpdateOnlyLetsQuit() {
        // A version answer without a newer version and not forced shows no dialog.
        crm.answer("checkVersion", "{\"versionCode\":1,\"versionName\":\"1.0\",\"downloadUrl\":\"http://update.example/apk/doctor-1.0.apk\",\"description\":\"\",\"mustUpdateType\":false}");
        startMain();
        assertEquals("/api/checkVersion", crm.last("checkVersion").path);
        // The version check goes to its API path with type 1.
        assertEquals("1", crm.last("checkVersion").params.get("type"));
        assertNull(ShadowDialog.getLatestDialog());

        // NEWER contains "false" only in mustUpdateType, so this makes the update forced.
        crm.answer("checkVersion", NEWER.replace("false", "true"));
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A forced update cannot be cancelled. Its cancel button says quit and finishes main.
        assertFalse(shadowOf(dialog).isCancelable());
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("修复已知问题") && shown.contains("退出"));
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateDownloadsShowsProgressAndInstallsTheApk() {
        // An unforced update gives a cancelable dialog.
        crm.answer("checkVersion", NEWER);
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        // Starting the update hides the button area for the downloading view and enqueues a
        // download.
        dialog.findViewById(R.id.update_btn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.downloading).getVisibility());
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // Reads the request main just enqueued through its id.
        DownloadManager.Request request = sdm.getRequest(lastDownloadId(sdm));
        assertEquals("http://update.example/apk/doctor-1.1.apk", shadowOf(request).getUri().toString());

        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(50);
        // Notifying the downloads content uri wakes the dialog's download observer, which reads
        // the sizes.
        main.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        settle();
        // Robolectric's download cursor answers getInt only for the status, so the percentage reads 0 here
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressbar).getVisibility());
        assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.progressbar)).getProgress());

        shadowOf(request).setBytesSoFar(200);
        // Marking the request successful before the broadcast makes the completion handler install
        // the file.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        settle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a FileProvider content uri for the file named from the download url,
        // with read permission granted.
        assertEquals("content://com.sytenia.crm.doctor.fileprovider/download/doctor-1.1.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the end is shown though no change of the downloads follows the broadcast
        assertEquals("点击安装", ((TextView) dialog.findViewById(R.id.update_btn)).getText().toString());

        shadowOf(main).clearNextStartedActivities();
        // Tapping the button again after completion opens the same installer uri.
        dialog.findViewById(R.id.update_btn).performClick();
        assertEquals(install.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
        // the finished download is no longer watched: a later change of the downloads opens no installer
        main.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // a download that fails
        main = startMain();
        // This second download's status is never set to successful, so the completion broadcast
        // reports a failure. The button shows again and the progress hides.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_btn).performClick();
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        settle();
        assertEquals("下载失败", toast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.downloading).getVisibility());
    }

    // ---- J86 push and deep links ----

    @Test
    public void pushTapRoutesEachMessageTypeAndScheme() {
        // Push extras are strings, and ids are parsed into int extras for the opened screen. Both
        // 1_2 and 1_5 open the prescription screen.
        Intent erx = push("messageType", "1_2", "inquiringID", "31", "prescriptionId", "41");
        assertEquals("com.sytenia.crm.doctor.prescription.ErxActivity", erx.getComponent().getClassName());
        assertEquals(31, erx.getIntExtra("id", 0));
        assertEquals(41, erx.getIntExtra("prescriptionId", 0));
        assertTrue(erx.getBooleanExtra("editFlag", false));
        assertEquals(32, push("messageType", "1_5", "inquiringID", "32", "prescriptionId", "42").getIntExtra("id", 0));
        // 1_19 and 1_22 open the patient detail with inquiringPatientId as id.
        Intent detail = push("messageType", "1_19", "inquiringPatientId", "51", "patientId", "61");
        assertEquals("com.sytenia.crm.doctor.patient.PatientDetailActivity", detail.getComponent().getClassName());
        assertEquals(51, detail.getIntExtra("id", 0));
        assertEquals(61, detail.getIntExtra("patientId", 0));
        assertEquals(52, push("messageType", "1_22", "inquiringPatientId", "52", "patientId", "62").getIntExtra("id", 0));
        // Without inquiringPatientId, 1_22 still passes patientId.
        assertEquals(62, push("messageType", "1_22", "patientId", "62").getIntExtra("patientId", 0));
        // These three types open the chat with toUserId as the account.
        for (String type : new String[] {"1_8", "1_16", "2_3"}) {
            Intent chat = push("messageType", type, "toUserId", "p11");
            assertTrue(chat.getComponent().getClassName().endsWith("P2PMessageActivity"));
            assertEquals("p11", chat.getStringExtra("account"));
        }
        // Types 1_13, 1_14 and 1_1 open screens that need no extras.
        assertEquals("com.sytenia.crm.doctor.reg.RegInfoActivity", push("messageType", "1_13").getComponent().getClassName());
        assertEquals("com.sytenia.crm.doctor.service.ServiceActivity", push("messageType", "1_14").getComponent().getClassName());
        assertEquals("cn.org.bjca.sdk.core.kit.SignetActivity", push("messageType", "1_1").getComponent().getClassName());

        // A custom-scheme link opens an ACTION_VIEW intent whose query parameters become extras.
        // The package manager resolves it to MainActivity.
        Intent view = push("scheme", "haoyao://crm.doctor/main?patientId=5&from=push");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(5, view.getIntExtra("patientId", 0));
        assertEquals("push", view.getStringExtra("from"));
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // An http link opens the web screen with that url.
        Intent web = push("scheme", "http://portal.example/news/9");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://portal.example/news/9", web.getStringExtra("url"));
    }

    @Test
    public void newPatientPushRefreshesTheBadge() {
        crm.answer("countPatient", "{\"newPatient\":1}");
        MainActivity main = startMain();
        assertEquals("1", badge(main, R.id.btn_list));
        crm.answer("countPatient", "{\"newPatient\":2}");
        UMessage msg = new UMessage();
        msg.extra.put("messageType", "1_19");
        // This goes through the push message handler, not the click handler. A new-patient type
        // reloads the patient count, so the badge follows the new answer.
        PushAgent.getInstance(main).getMessageHandler().handleMessage(main, msg);
        settle();
        assertEquals("2", badge(main, R.id.btn_list));
    }

    // ---- J87 permissions, 401, mark all read ----

    @Test
    public void mainAsksPermissionsAndA401GoesToLogin() {
        // The status request fails with HTTP 401.
        crm.status("checkStatusNew", 401);
        MainActivity main = start(MainActivity.class);
        // The permissions are requested at start, whatever the status answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).containsAll(java.util.Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // The 401 sends the user to login with CLEAR_TOP set.
        Intent login = next(main, "LoginActivity");
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void markAllReadReloadsMine() {
        crm.answer("myInfo", mine(3, 3, 0));
        crm.answer("messageBoxList", "[{\"type\":1,\"count\":2,\"content\":\"系统通知\",\"scheduleTime\":\"\"}]");
        crm.answer("readAllMessage", "null");
        MainActivity main = startMain();
        // The message box row's intent is started as the box screen.
        Activity box = start(tap(main, fragment(main, MineFragment.class).getView(), R.id.mesLay));
        int loads = crm.received("myInfo").size();
        // The box's right_btn marks all as read, then makes Mine reload the profile once.
        click(box, R.id.right_btn);
        assertEquals(loads + 1, crm.received("myInfo").size());
    }

    // ---- helpers ----

    static final String NEWER = "{\"versionCode\":2,\"versionName\":\"1.1\",\"downloadUrl\":\"http://update.example/apk/doctor-1.1.apk\","
            + "\"description\":\"修复已知问题\",\"mustUpdateType\":false}";

    /** Starts the main screen and lets it ask for its permissions, as the user would answer later. */
    MainActivity startMain() {
        MainActivity main = start(MainActivity.class);
        // Main must have asked for permissions when it started.
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        Intent first = shadowOf(main).peekNextStartedActivity();
        // The system permission dialog arrives as a started intent with no component and this
        // action. It is dropped so later queue reads see only the screen's own starts.
        if (first != null && first.getComponent() == null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(first.getAction())) {
            shadowOf(main).getNextStartedActivity();
        }
        return main;
    }

    /**
     * Returns the highest request id found by counting up from 1 until a lookup returns null, or 0
     * when nothing was enqueued. This assumes ids run without gaps; for example, requests 1 and 2
     * give 2.
     */
    static long lastDownloadId(ShadowDownloadManager sdm) {
        long id = 0;
        while (sdm.getRequest(id + 1) != null) {
            id++;
        }
        return id;
    }

    /** Taps a push notification with these extras and returns the screen it opened. */
    Intent push(String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        UMessage msg = new UMessage();
        // extras are key and value pairs. An odd count fails on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            msg.extra.put(extras[i], extras[i + 1]);
        }
        // Acts as a tap on the notification, which starts its screen from the application context.
        // The intent is therefore read from the application's queue.
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing opened for " + msg.extra, intent);
        return intent;
    }


    private static void patient(String account, int patientId, int status, String name, String text) {
        // The friend's extension carries the patientId and status that Home matches against its id
        // lists.
        Map<String, Object> extension = new HashMap<>();
        extension.put("patientId", patientId);
        extension.put("status", status);
        NimServer.getFriendByAccount(account).setExtension(extension);
        // The user info supplies the name shown on the chat row.
        NimServer.putUser(new NimUserInfo(account, name, null));
        // An incoming P2P text from the patient's account, as if received over IM.
        NimServer.receive(MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, text));
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        // Returns the first fragment of the class, or fails the test when main holds none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Taps a view inside a fragment or dialog and returns the screen it started, or null. */
    Intent tap(Activity host, View root, int id) {
        // The click is followed by `settle()` so work the click posts, such as a request answer,
        // runs before the queue is read.
        root.findViewById(id).performClick();
        settle();
        return shadowOf(host).getNextStartedActivity();
    }

    static boolean started(Activity from, Class<?> cls) {
        // Consumes intents until one names the class. Any intents it passes are gone, and a false
        // return leaves the queue empty.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }

    static Intent next(Activity from, String simpleName) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            // The match is on the simple name after a dot, so a class whose name merely ends the
            // same way does not match. Intents without a component are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith("." + simpleName)) {
                return i;
            }
        }
        throw new AssertionError("no " + simpleName + " started");
    }

    static String badge(MainActivity main, int tab) {
        TextView count = (TextView) main.findViewById(tab).findViewById(R.id.count);
        // A hidden badge reads as an empty string, whatever text it keeps.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    static View pagerChild(ViewGroup pager, int item) {
        // The pager holds only the pages it has created, so the index is clamped to the last
        // child.
        return pager.getChildAt(Math.min(item, pager.getChildCount() - 1));
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View rowWithText(ListView list, String text) {
        // Only rows laid out as children are searched, and a row matches when any of its texts
        // contains the given text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message carries the list's shown text to show what was there instead.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}
