/*
 * Robolectric tests drive the Patients tab and every screen it opens, checking the texts shown,
 * the intents started, the toasts and dialogs, and the parameters recorded for each server call.
 * Each test registers canned answers on crm before the start or click that sends the matching
 * request, then reads the request back through crm.last or crm.received. patientsTab, detail and
 * detailFromTab build the shared starting screens. clickText, inRow and tap find views inside list
 * rows by their shown text and settle after each click, so that answers and UI updates land before
 * the assertions run.
 */
package com.sytenia.crm.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.netease.nim.config.preference.Preferences;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.sytenia.crm.doctor.erm.ERMGenerateActivity;
import com.sytenia.crm.doctor.inquiry.InquiryActivity;
import com.sytenia.crm.doctor.patient.BaseInfoActivity;
import com.sytenia.crm.doctor.patient.GroupEditActivity;
import com.sytenia.crm.doctor.patient.MyCodeActivity;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;
import com.sytenia.crm.doctor.patient.UpdatePatientActivity;
import com.sytenia.crm.doctor.reg.FiveSuccessActivity;
import com.sytenia.crm.doctor.reg.InfoActivity;
import com.sytenia.crm.doctor.service.CreateMultipleMessagesActivity;
import com.sytenia.crm.doctor.service.CustomPriceSettingActivity;
import com.sytenia.crm.doctor.service.MultipleMessagesHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Patients tab and the screens it leads to (J20–J30, J33, J34). */
public class PatientJobsTest extends AppTestBase {
    /**
     * Logged-in user shared by all tests; its token t-7 is the value j27 expects to see sent as
     * the token parameter of the history update.
     */
    private static final String USER = "{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2}";
    /**
     * Two groups: groupingId 0 holds entries 11 and 12, and groupingId 5 holds entry 13, so the
     * selector in j33 counts 3 patients in all. Each entry has its own id (11, 12, 13) next to a
     * different patientId (101, 102, 103). The second entry's label holds two values separated by
     * a comma.
     */
    private static final String GROUPS = "[{\"groupingId\":0,\"groupingName\":\"默认分组\",\"count\":2,\"inquiringPatientVO\":["
            + "{\"id\":11,\"patientId\":101,\"name\":\"张三\",\"sex\":1,\"age\":30,\"remarks\":\"复诊\",\"createTime\":\"2024-01-02\",\"label\":\"问诊\"},"
            + "{\"id\":12,\"patientId\":102,\"name\":\"李四\",\"sex\":2,\"age\":41,\"createTime\":\"2024-01-03\",\"label\":\"私人医生,门诊\"}]},"
            + "{\"groupingId\":5,\"groupingName\":\"高血压\",\"count\":1,\"inquiringPatientVO\":["
            + "{\"id\":13,\"patientId\":103,\"name\":\"王五\",\"sex\":1,\"age\":60,\"createTime\":\"2024-01-04\"}]}]";

    /** Starts the main screen logged in and opens the Patients tab. */
    private MainActivity patientsTab() {
        // Status 3/3 is the pair that lets the message button in j25 reach the charges check
        // instead of the certification dialog.
        return patientsTab(3, 3);
    }

    /** The same with the doctor's certification (auditThreeStatus) and filing (auditFiveStatus) as Home and Mine load them. */
    private MainActivity patientsTab(int three, int five) {
        loggedIn(USER);
        // The same JSON answers both status requests, so Home and Mine load matching audit values.
        String status = "{\"isAgreeProtocol\":true,\"auditThreeStatus\":" + three + ",\"auditFiveStatus\":" + five + "}";
        crm.answer("checkStatusNew", status);
        crm.answer("myInfo", status);
        crm.answer("allGroupInquiring", GROUPS);
        // newPatient 3 is the figure j21 expects on the new-patient badge.
        crm.answer("countPatient", "{\"newPatient\":3}");
        MainActivity main = start(MainActivity.class);
        // Switches to the Patients tab after the main screen has loaded with the answers above.
        click(main, R.id.btn_list);
        return main;
    }

    /**
     * Grouped list: the headers show name and count, groups start collapsed, and a row opens the
     * detail with both of its ids.
     */
    @Test
    public void j20_patientsByGroup() {
        MainActivity main = patientsTab();
        // texts joins the visible texts with " | ", so every expected string below lists
        // neighbouring texts in the order they appear on screen.
        String shown = texts(main);
        assertTrue(shown, shown.contains("默认分组 | (2)") && shown.contains("高血压 | (1)"));
        // The tab asks for the first page as pageNo 1; the new-patient list in j21 starts from 0
        // instead.
        assertEquals("1", crm.last("allGroupInquiring").params.get("pageNo"));
        // groups start collapsed; a tap opens one
        assertFalse(shown.contains("张三"));
        clickText(main, "默认分组");
        shown = texts(main);
        assertTrue(shown, shown.contains("张三 | 男 | 30 | 问诊 | 复诊"));
        // The label "私人医生,门诊" is shown as two separate texts, one for each value between the
        // commas.
        assertTrue(shown, shown.contains("李四 | 女 | 41 | 私人医生 | 门诊"));
        clickText(main, "李四");
        next(main);
        // The detail request carries the entry id 12 and the patientId 102, which are different
        // numbers for the same row.
        assertEquals("12", crm.last("getPatientDetail").params.get("id"));
        assertEquals("102", crm.last("getPatientDetail").params.get("patientId"));
    }

    /**
     * New-patient list: badge, new marks, marking a row as read, opening the detail and the chat,
     * and rebinding a reused row.
     */
    @Test
    public void j21_newPatients() {
        MainActivity main = patientsTab();
        assertEquals("3", ((TextView) main.findViewById(R.id.countnew)).getText().toString());
        // The entry with isNew 0 is the one the test expects to carry the "新" mark; the entry with
        // isNew 1 shows none, as checked on the next lines.
        crm.answer("newPatientList", "[{\"id\":21,\"patientId\":201,\"name\":\"赵六\",\"imAccount\":\"p201\",\"isNew\":0,\"sex\":2,\"age\":25,\"createTimeStr\":\"01-05\"},"
                + "{\"id\":22,\"patientId\":202,\"name\":\"钱七\",\"imAccount\":\"p202\",\"isNew\":1,\"sex\":1,\"age\":33,\"createTimeStr\":\"01-06\"}]");
        crm.answer("setAlreadyRead", "\"ok\"");
        click(main, R.id.newpatient);
        Activity list = next(main);
        String shown = texts(list);
        assertTrue(shown, shown.contains("新 | 赵六 | 女 | 25岁 | 01-05") && shown.contains("钱七 | 男 | 33岁 | 01-06"));
        assertFalse(shown, shown.contains("新 | 钱七"));
        // This list pages from 0, unlike the grouped tab, which starts at 1.
        assertEquals("0", crm.last("newPatientList").params.get("pageNo"));
        clickText(list, "钱七");
        // A tap first sends setAlreadyRead with the entry id (22 here), then starts the detail.
        assertEquals("22", crm.last("setAlreadyRead").params.get("inquiringId"));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(PatientDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets patientId 202 as an int extra here, while the tab path sends the entry
        // id as well.
        assertEquals(202, detail.getIntExtra("patientId", 0));
        // the chat icon opens the chat with the patient's IM account
        inRow(list, "赵六", R.id.setMsg).performClick();
        // The chat icon's row view is found through inRow, and the chat intent carries the row's
        // imAccount as the "account" extra.
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p201", chat.getStringExtra("account"));
        // 赵六's row, bound again to a patient without an age, shows no age
        crm.answer("newPatientList", "[{\"id\":23,\"patientId\":203,\"name\":\"孙八\",\"isNew\":1,\"sex\":1,\"createTimeStr\":\"01-07\"}]");
        ((com.sytenia.crm.doctor.base.BaseListActivity) list).refresh();
        // The row is reused for an entry with no age. The expected text goes straight from sex to
        // date, so the old "25岁" must not stay in the age view.
        settle();
        assertTrue(texts(list), texts(list).contains("孙八 | 男 | 01-07"));
    }

    /**
     * Invite screen: a certified doctor sees the card and the QR image, while a doctor under audit
     * sees the audit text and its remark.
     */
    @Test
    public void j22_inviteQrCode() {
        MainActivity main = patientsTab();
        // doctorVO is a JSON object written as an escaped string inside the outer JSON. The screen
        // shows its name, hospital, title and department fields.
        crm.answer("QRcode", "{\"title\":\"关注医生\",\"url\":\"http://crm.example/p\",\"qrCodeUrl\":\"http://crm.example/qr.png\",\"auditStatus\":3,"
                + "\"doctorVO\":\"{\\\"name\\\":\\\"刘医生\\\",\\\"hospitalName\\\":\\\"第一医院\\\",\\\"titleName\\\":\\\"主任医师\\\",\\\"departmentName\\\":\\\"内科\\\"}\"}");
        click(main, R.id.addpatient);
        Activity code = next(main);
        // The QR request is sent with isUrl 1.
        assertEquals("1", crm.last("QRcode").params.get("isUrl"));
        String shown = texts(code);
        assertTrue(shown, shown.contains("邀请患者 | 刘医生 | 第一医院 | 主任医师 | 内科 | 患者扫描二维码即可关注我"));
        // auditStatus 3 leaves the QR image visible.
        assertEquals(View.VISIBLE, code.findViewById(R.id.img).getVisibility());
        // a doctor not yet certified sees the audit state instead
        crm.answer("QRcode", "{\"auditStatus\":2,\"auditRemark\":\"请耐心等待\",\"doctorVO\":\"{}\"}");
        // auditStatus 2 with a remark: the screen is started directly and shows the audit message
        // plus the remark, and drops the scan hint.
        code = start(MyCodeActivity.class);
        shown = texts(code);
        assertTrue(shown, shown.contains("您的认证信息正在审核中 | 请耐心等待") && !shown.contains("患者扫描二维码"));
    }

    /**
     * Search: nothing is sent until the action is pressed, the keyword goes out as name, and an
     * empty keyword leaves name out.
     */
    @Test
    public void j23_searchPatients() {
        MainActivity main = patientsTab();
        crm.answer("queryInquiringByNameAndRemarksLike", "[{\"id\":31,\"patientId\":301,\"name\":\"孙八\",\"sex\":1,\"age\":50,\"remarks\":\"糖尿病\",\"label\":\"问诊\"},"
                + "{\"id\":32,\"patientId\":302,\"name\":\"孙九\",\"sex\":2,\"age\":52}]");
        click(main, R.id.search);
        Activity search = next(main);
        // Opening the search screen alone sends no query.
        assertNull(crm.last("queryInquiringByNameAndRemarksLike"));
        ((EditText) search.findViewById(R.id.key)).setText("孙");
        click(search, R.id.search_action);
        assertEquals("孙", crm.last("queryInquiringByNameAndRemarksLike").params.get("name"));
        String shown = texts(search);
        assertTrue(shown, shown.contains("孙八 | 男 | 50 | 问诊 | 糖尿病") && shown.contains("孙九 | 女 | 52"));
        clickText(search, "孙九");
        next(search);
        // The result row opens the detail with its entry id 32.
        assertEquals("32", crm.last("getPatientDetail").params.get("id"));
        // an empty keyword sends no name
        ((EditText) search.findViewById(R.id.key)).setText("");
        click(search, R.id.search_action);
        // The name key is absent, not sent with an empty value.
        assertFalse(crm.last("queryInquiringByNameAndRemarksLike").params.containsKey("name"));
    }

    /**
     * Detail answer used by j24 to j28. specialPrice is the string "50", shown as "¥ 50" and
     * passed on as a string. pastMedicalHistory is empty, so j24 expects its heading to be hidden.
     * records groups the record entries under an inquiryTime, and each entry opens by its id.
     * patientsList rows open an inquiry by chargeListId.
     */
    private static final String DETAIL = "{\"specialPrice\":\"50\",\"name\":\"李四\",\"sex\":2,\"age\":41,\"nickName\":\"小李\",\"patientMobile\":\"13900000002\","
            + "\"provinceName\":\"江苏\",\"cityName\":\"南京\",\"countyName\":\"玄武\",\"remarks\":\"老病人\",\"presentMedicalHistory\":\"头痛\",\"pastMedicalHistory\":\"\","
            + "\"historyDrugAllergy\":\"青霉素\",\"groupName\":\"高血压\",\"totalCount\":4,\"records\":[{\"inquiryTime\":\"2024-02-01\",\"recordList\":["
            + "{\"id\":41,\"questionVos\":[{\"questionTitle\":\"主诉\",\"reply\":\"头晕\"}],\"hospitalName\":\"第一医院\",\"department\":\"内科\",\"doctorName\":\"刘医生\"},"
            + "{\"id\":42,\"hospitalName\":\"第二医院\",\"department\":\"外科\",\"doctorName\":\"陈医生\"}]}],"
            + "\"patientsList\":[{\"describe\":\"咳嗽一周\",\"adviceWayName\":\"图文问诊\",\"createTimeStr\":\"02-03\",\"amount\":30,\"chargeListId\":51},"
            + "{\"describe\":\"复查\",\"adviceWayName\":\"视频问诊\",\"createTimeStr\":\"02-04\",\"amount\":60,\"chargeListId\":52}]}";

    /** The detail of patient 102 (entry 12), as a row of the Patients tab opens it. */
    private ActivityController<PatientDetailActivity> detail() {
        loggedIn(USER);
        crm.answer("getPatientDetail", DETAIL);
        // Both extras are ints, entry 12 and patient 102, which are the values j20 sees sent from
        // a tab row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class)
                .putExtra("id", 12).putExtra("patientId", 102);
        // setup() takes the activity through create, start and resume; settle then lets the detail
        // answer be applied.
        ActivityController<PatientDetailActivity> c = Robolectric.buildActivity(PatientDetailActivity.class, intent).setup();
        settle();
        return c;
    }

    /**
     * Clicks a view and returns the intent it started, or null if it started none, which
     * getNextStartedActivity returns when the queue is empty.
     */
    private Intent opens(Activity from, int id) {
        click(from, id);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Patient detail: every field, each button's target and extras, the row taps, and the reload
     * on resume.
     */
    @Test
    public void j24_patientDetail() {
        ActivityController<PatientDetailActivity> c = detail();
        PatientDetailActivity d = c.get();
        String shown = texts(d);
        assertTrue(shown, shown.contains("李四 | 女 | 41岁 | 昵称：小李 | 13900000002 | 江苏 | 南京 | 玄武"));
        assertTrue(shown, shown.contains("老病人") && shown.contains("¥ 50") && shown.contains("高血压"));
        // The medical-history block lists only the non-empty fields, so the empty past history
        // adds no heading.
        assertTrue(shown, shown.contains("现病史： | 头痛 | 过敏史： | 青霉素") && !shown.contains("既往病史"));
        assertTrue(shown, shown.contains("2024-02-01") && shown.contains("主诉 | 头晕 | 第一医院 | 内科 | 刘医生") && shown.contains("查看更多"));
        assertTrue(shown, shown.contains("咳嗽一周 | 图文问诊 | 02-03") && shown.contains("复查 | 视频问诊 | 02-04"));
        // The edit screen receives the whole patient as a JSON string extra, checked here only for
        // its name.
        Intent edit = opens(d, R.id.jbxx);
        assertEquals(UpdatePatientActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("patient").contains("\"name\":\"李四\""));
        assertEquals(BaseInfoActivity.class.getName(), opens(d, R.id.jbbq).getComponent().getClassName());
        // The group screen and the more-records screen are both keyed by inquiringPatientId 12,
        // the entry id and not the patient id.
        assertEquals(12, opens(d, R.id.groupGo).getIntExtra("inquiringPatientId", 0));
        assertEquals(12, opens(d, R.id.moreZl).getIntExtra("inquiringPatientId", 0));
        assertEquals(ERMGenerateActivity.class.getName(), opens(d, R.id.btn_zljl).getComponent().getClassName());
        // The price screen gets inquiry_id 102, which is the patientId, and the price as the
        // string "50". The three values are joined into one string for a single check.
        Intent price = opens(d, R.id.special_price_parent);
        assertEquals(CustomPriceSettingActivity.class.getName() + "|102|50",
                price.getComponent().getClassName() + "|" + price.getIntExtra("inquiry_id", 0) + "|" + price.getStringExtra("special_price"));
        // Tapping a record opens it by its own id, so the second record in the list gives 42.
        clickText(d, "第二医院");
        assertEquals(42, shadowOf(d).getNextStartedActivity().getIntExtra("id", 0));
        // A consultation row opens InquiryActivity with its chargeListId, 52 for the second row.
        clickText(d, "复查");
        Intent inquiry = shadowOf(d).getNextStartedActivity();
        assertEquals(InquiryActivity.class.getName(), inquiry.getComponent().getClassName());
        assertEquals(52, inquiry.getIntExtra("id", 0));
        // it reloads on return
        crm.answer("getPatientDetail", DETAIL.replace("李四", "李四四"));
        // Pausing and resuming alone triggers a second detail request. The renamed answer proves
        // the screen shows the fresh data.
        c.pause().resume();
        settle();
        assertEquals(2, crm.received("getPatientDetail").size());
        assertTrue(texts(d).contains("李四四 | 女"));
    }

    /** Opens patient 李四's detail from the Patients tab. */
    private PatientDetailActivity detailFromTab(int three, int five) {
        // The audit values passed in reach the gate checked by the message button.
        MainActivity main = patientsTab(three, five);
        crm.answer("getPatientDetail", DETAIL);
        clickText(main, "默认分组");
        clickText(main, "李四");
        return next(main);
    }

    /**
     * Checks the newest dialog is showing the given tip, then presses its OK button and settles so
     * that the following request or start has happened.
     */
    private void confirm(String expectedText) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(expectedText, ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        dialog.findViewById(R.id.ok_btn).performClick();
        settle();
    }

    /**
     * The message button with an unfinished audit: status 4/1 leads to InfoActivity, and 2/2 leads
     * to FiveSuccessActivity, both after the same prompt.
     */
    @Test
    public void j25_messageGateAsksForCertification() {
        PatientDetailActivity d = detailFromTab(4, 1);
        click(d, R.id.btn_sendmessage);
        confirm("通过医生认证即可开通此功能，是否前去认证");
        assertEquals(InfoActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // While the gate blocks, the charges check is never sent.
        assertNull(crm.last("isExistChargesListByInquiringId"));
        d = detailFromTab(2, 2);
        click(d, R.id.btn_sendmessage);
        confirm("通过医生认证即可开通此功能，是否前去认证");
        assertEquals(FiveSuccessActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The message button with a passed audit: the result of the charges check decides between a
     * confirm-and-add step, a plain confirm, or opening the chat directly.
     */
    @Test
    public void j25_messageAfterChargesCheck() {
        Preferences.saveUserAccount("doctor7");
        // An IM account and token are stored in Preferences before the detail opens.
        Preferences.saveUserToken("im-token-7");
        PatientDetailActivity d = detailFromTab(3, 3);
        // a consultation must be opened first: the server's text is confirmed, then the chat opens
        crm.answer("isExistChargesListByInquiringId", "\"将为该患者开启一次免费问诊\"");
        // A successful check answers with a text. That text becomes the confirm prompt, and OK
        // sends addChargesListByInquiring with entry id 12 before the chat opens.
        crm.answer("addChargesListByInquiring", "\"ok\"");
        click(d, R.id.btn_sendmessage);
        assertEquals("12", crm.last("isExistChargesListByInquiringId").params.get("inquiringId"));
        confirm("将为该患者开启一次免费问诊");
        assertEquals("12", crm.last("addChargesListByInquiring").params.get("inquiringId"));
        Intent chat = shadowOf(d).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat account is the patientId as a string, "102", not the entry id.
        assertEquals("102", chat.getStringExtra("account"));
        // a consultation is running (failure with a message): confirm, then chat
        crm.answer("isExistChargesListByInquiringId", false, "当前问诊进行中", "null");
        // Four-argument answer: a failed reply with a message and a null body. The message is
        // confirmed and the chat opens.
        click(d, R.id.btn_sendmessage);
        confirm("当前问诊进行中");
        // The count stays 1, so the failure path opens the chat without adding a consultation.
        assertEquals(1, crm.received("addChargesListByInquiring").size());
        assertEquals("102", shadowOf(d).getNextStartedActivity().getStringExtra("account"));
        // failure without a message: straight to the chat
        crm.answer("isExistChargesListByInquiringId", false, "", "null");
        // A failure with an empty message shows no dialog and goes straight to the chat.
        click(d, R.id.btn_sendmessage);
        assertEquals("102", shadowOf(d).getNextStartedActivity().getStringExtra("account"));
    }

    /**
     * Basic-info edit: the fields are prefilled, the region is picked through three levels, and
     * the save sends the edited fields together with the unchanged ones.
     */
    @Test
    public void j26_editBasicInfoWithRegion() {
        PatientDetailActivity d = detail().get();
        crm.answer("allProvince", "[{\"id\":1,\"name\":\"江苏\"},{\"id\":2,\"name\":\"浙江\"}]");
        crm.answer("allCity", "[{\"id\":11,\"name\":\"南京\"},{\"id\":12,\"name\":\"苏州\"}]");
        crm.answer("allCounty", "[{\"id\":111,\"name\":\"玄武\"},{\"id\":112,\"name\":\"鼓楼\"}]");
        crm.answer("updatePatientByIdNew", "null");
        click(d, R.id.jbxx);
        UpdatePatientActivity edit = next(d);
        assertEquals("李四", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.btnWoman)).isChecked());
        // The three region names are joined with no separator.
        assertEquals("江苏南京玄武", ((TextView) edit.findViewById(R.id.area_tv)).getText().toString());
        click(edit, R.id.area_ll);
        // The picker is started for a result, so the test launches it itself and later hands its
        // result back with receiveResult.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity region = start(pick);
        clickText(region, "浙江");
        // Each level's tap asks for the next level by the chosen id: province 2 loads cities, and
        // city 12 loads counties.
        assertEquals("2", crm.last("allCity").params.get("provinceId"));
        clickText(region, "苏州");
        assertEquals("12", crm.last("allCounty").params.get("cityId"));
        clickText(region, "鼓楼");
        // Choosing a county ends the picker.
        assertTrue(region.isFinishing());
        shadowOf(edit).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertEquals("浙江苏州鼓楼", ((TextView) edit.findViewById(R.id.area_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.name)).setText("李思");
        ((RadioButton) edit.findViewById(R.id.btnMan)).setChecked(true);
        ((EditText) edit.findViewById(R.id.remark)).setText("转诊");
        // The save runs after the region result has been applied and the name, sex and remark have
        // been edited.
        click(edit, R.id.right_btn);
        Map<String, String> sent = crm.last("updatePatientByIdNew").params;
        assertEquals("李思", sent.get("name"));
        // btnMan sends sex "1". The detail had sex 2, shown as the woman button checked.
        assertEquals("1", sent.get("sex"));
        // Age and mobile were not edited but are still sent, taken from the patient passed in.
        assertEquals("41", sent.get("age"));
        assertEquals("13900000002", sent.get("patientMobile"));
        assertEquals("转诊", sent.get("remarks"));
        assertEquals("2|浙江|12|苏州|112|鼓楼", sent.get("provinceId") + "|" + sent.get("provinceName") + "|" + sent.get("cityId")
                + "|" + sent.get("cityName") + "|" + sent.get("countyId") + "|" + sent.get("countyName"));
        // Both ids go out: the entry id 12 and the patientId 102.
        assertEquals("12|102", sent.get("id") + "|" + sent.get("patientId"));
        assertTrue(edit.isFinishing());
    }

    /**
     * History edit: the two filled fields are prefilled, the empty one is filled, and all three
     * are sent with the user's token.
     */
    @Test
    public void j27_editMedicalHistory() {
        PatientDetailActivity d = detail().get();
        crm.answer("updatePatientByIdNew", "null");
        click(d, R.id.jbbq);
        Activity edit = next(d);
        assertEquals("头痛", ((EditText) edit.findViewById(R.id.presentMedicalHistory)).getText().toString());
        assertEquals("青霉素", ((EditText) edit.findViewById(R.id.historyDrugAllergy)).getText().toString());
        ((EditText) edit.findViewById(R.id.pastMedicalHistory)).setText("高血压十年");
        // Past history was empty in DETAIL; after this save it is sent next to the two unchanged
        // values.
        click(edit, R.id.right_btn);
        Map<String, String> sent = crm.last("updatePatientByIdNew").params;
        assertEquals("头痛|高血压十年|青霉素", sent.get("presentMedicalHistory") + "|" + sent.get("pastMedicalHistory") + "|" + sent.get("historyDrugAllergy"));
        assertEquals("12|102|t-7", sent.get("id") + "|" + sent.get("patientId") + "|" + sent.get("token"));
        assertTrue(edit.isFinishing());
    }

    /**
     * Group membership: the current groups are preselected, a new group can be added from a
     * dialog, and toggling and saving sends the new set.
     */
    @Test
    public void j28_putPatientIntoGroups() {
        PatientDetailActivity d = detail().get();
        // isJoin 1 marks a group as preselected; group 3 starts selected and group 7 does not.
        crm.answer("queryGroupingByInquiringIdAndDoctorCrmId", "[{\"id\":3,\"name\":\"高血压\",\"isJoin\":1},{\"id\":7,\"name\":\"糖尿病\",\"isJoin\":0}]");
        crm.answer("createGroupByDoctorCrmId", "null");
        crm.answer("updateGroupingByInquiring", "\"保存成功\"");
        click(d, R.id.groupGo);
        Activity groups = next(d);
        assertEquals("12", crm.last("queryGroupingByInquiringIdAndDoctorCrmId").params.get("inquiringPatientId"));
        assertTrue(inRow(groups, "高血压", R.id.mradio).isSelected());
        assertFalse(inRow(groups, "糖尿病", R.id.mradio).isSelected());
        // add a group: an empty name shows the dialog's red tip and sends nothing
        click(groups, R.id.groupadd);
        // Pressing OK on an empty name keeps the dialog open and shows the red tip instead of
        // sending.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.redTips).getVisibility());
        assertEquals("请输入分组名", ((TextView) dialog.findViewById(R.id.redTips)).getText().toString());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.content)).setText("老年病");
        // A named group is created and the group list is asked for again, which makes two requests
        // in total.
        tap(dialog.findViewById(R.id.ok_btn));
        assertEquals("老年病", crm.last("createGroupByDoctorCrmId").params.get("name"));
        assertEquals(2, crm.received("queryGroupingByInquiringIdAndDoctorCrmId").size());
        // toggle both groups and save
        tap(inRow(groups, "高血压", R.id.groupradio));
        // Both toggles flip the state: group 3 goes from joined to not joined and group 7 the
        // other way, so only "7" is sent.
        tap(inRow(groups, "糖尿病", R.id.groupradio));
        click(groups, R.id.right_btn);
        Map<String, String> sent = crm.last("updateGroupingByInquiring").params;
        assertEquals("12|7", sent.get("inquiringPatientId") + "|" + sent.get("groupIds"));
        // The toast shows the server's reply text, and the screen closes.
        assertEquals("保存成功", toast());
        assertTrue(groups.isFinishing());
    }

    /**
     * Group management: the default group cannot be edited or deleted, a delete sends the group id
     * and reloads, edit passes the id, and add passes none.
     */
    @Test
    public void j29_manageGroups() {
        MainActivity main = patientsTab();
        crm.answer("queryGroupingAndCountByDoctorCrmId", "[{\"groupingId\":0,\"groupingName\":\"默认分组\",\"count\":2},"
                + "{\"groupingId\":5,\"groupingName\":\"高血压\",\"count\":1},{\"groupingId\":6,\"groupingName\":\"糖尿病\",\"count\":0}]");
        crm.answer("deleteGroupByGroupId", "null");
        click(main, R.id.fzgl);
        Activity groups = next(main);
        String shown = texts(groups);
        assertTrue(shown, shown.contains("默认分组 | 2") && shown.contains("高血压 | 1") && shown.contains("糖尿病 | 0"));
        // Clears earlier starts so that the null check below sees only what the default-group taps
        // started.
        shadowOf(groups).clearNextStartedActivities();
        tap(inRow(groups, "默认分组", R.id.modify));
        assertEquals("不能编辑默认分组", toast());
        // groupingId 0, the default group, answers both edit and delete with a refusal toast and
        // starts nothing.
        tap(inRow(groups, "默认分组", R.id.delete));
        assertEquals("不能删除默认分组", toast());
        assertNull(shadowOf(groups).getNextStartedActivity());
        tap(inRow(groups, "糖尿病", R.id.delete));
        // Deleting group 6 sends its groupId and reloads the list, so two requests have been
        // recorded.
        assertEquals("6", crm.last("deleteGroupByGroupId").params.get("groupId"));
        assertEquals(2, crm.received("queryGroupingAndCountByDoctorCrmId").size());
        tap(inRow(groups, "高血压", R.id.modify));
        assertEquals(5, shadowOf(groups).getNextStartedActivity().getIntExtra("id", 0));
        // The add button opens the same edit screen with no id extra, unlike the edit path, which
        // passes 5.
        click(groups, R.id.right_btn);
        Intent add = shadowOf(groups).getNextStartedActivity();
        assertEquals(GroupEditActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("id"));
    }

    /**
     * Group edit: members load for group 5, members are added through the picker and removed with
     * a tick, and a blank name is refused before the save sends the name, ids and group.
     */
    @Test
    public void j30_editGroupMembers() {
        loggedIn(USER);
        crm.answer("groupDetailByDoctorCrmId", "{\"groupingName\":\"高血压\",\"inquiringPatientVO\":["
                + "{\"id\":11,\"name\":\"张三\",\"sex\":1,\"age\":30,\"remarks\":\"复诊\",\"label\":\"问诊\"},{\"id\":12,\"name\":\"李四\",\"sex\":2,\"age\":41}]}");
        crm.answer("queryInquiringByNameAndRemarksLike", "[{\"id\":11,\"name\":\"张三\"},{\"id\":13,\"name\":\"王五\",\"sex\":1,\"age\":60},{\"id\":14,\"name\":\"赵六\",\"sex\":2,\"age\":25}]");
        crm.answer("createGroupByNameAndDoctorCrmId", "null");
        // The id extra 5 makes the screen load that group's detail by groupId.
        Activity edit = start(new Intent(RuntimeEnvironment.getApplication(), GroupEditActivity.class).putExtra("id", 5));
        assertEquals("5", crm.last("groupDetailByDoctorCrmId").params.get("groupId"));
        String shown = texts(edit);
        assertTrue(shown, shown.contains("分组成员 | 2") && shown.contains("张三 | 男 | 30岁 | 问诊 | 备注：复诊") && shown.contains("李四 | 女 | 41岁"));
        // add members
        click(edit, R.id.add);
        // The picker is started for a result and receives the current member ids in list order,
        // "11,12".
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("11,12", pick.getStringExtra("ids"));
        Activity picker = start(pick);
        click(picker, R.id.ok);
        // OK with nothing chosen shows a toast instead of returning.
        assertEquals("请选择患者", toast());
        // Three rows are tapped but the button reads 2. The tap on entry 11, already a member, is
        // not counted, so only entries 14 and 13 are added.
        tap(inRow(picker, "张三", R.id.patientSel));
        tap(inRow(picker, "赵六", R.id.patientSel));
        tap(inRow(picker, "王五", R.id.patientSel));
        assertEquals("确定（2）", ((TextView) picker.findViewById(R.id.ok)).getText().toString());
        click(picker, R.id.ok);
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        // Two existing plus two added members give a count of 4.
        assertTrue(texts(edit).contains("分组成员 | 4"));
        // remove one
        tap(inRow(edit, "李四", R.id.cb));
        // Unticking one member removes it at once: 4 becomes 3.
        shown = texts(edit);
        assertTrue(shown, shown.contains("分组成员 | 3") && !shown.contains("李四") && shown.contains("赵六 | 女 | 25岁"));
        // a blank name is refused
        ((EditText) edit.findViewById(R.id.name)).setText(" ");
        // A single space counts as a blank name, so the save is refused with a toast and no
        // request is sent.
        click(edit, R.id.right_btn);
        assertEquals("请输入分组名称", toast());
        assertNull(crm.last("createGroupByNameAndDoctorCrmId"));
        ((EditText) edit.findViewById(R.id.name)).setText("高血压随访");
        // The ids go out as the remaining member 11 followed by the picks in tap order, 14 then
        // 13, together with groupId 5.
        click(edit, R.id.right_btn);
        Map<String, String> sent = crm.last("createGroupByNameAndDoctorCrmId").params;
        assertEquals("高血压随访|11,14,13|5", sent.get("name") + "|" + sent.get("ids") + "|" + sent.get("groupId"));
        assertTrue(edit.isFinishing());
    }

    /**
     * Bulk message: the daily quota is shown, sending needs both text and recipients, the
     * recipient selector keeps its choice, a send succeeds, and a used-up quota blocks sending.
     */
    @Test
    public void j33_bulkMessage() {
        MainActivity main = patientsTab();
        crm.answer("queryCountIntraday", "{\"usedCount\":3,\"restCount\":7}");
        crm.answer("batchSendMsg", "null");
        click(main, R.id.multiple_message);
        CreateMultipleMessagesActivity create = next(main);
        String shown = texts(create);
        // Both texts come from queryCountIntraday: rest 7, and used 3 out of 10.
        assertTrue(shown, shown.contains("今日还可群发7次") && shown.contains("发送（今日已发3/10次）"));
        View send = create.findViewById(R.id.nextBtn);
        assertFalse("no text, no sending", send.isClickable());
        ((EditText) create.findViewById(R.id.doctor_advice_title_input)).setText("明天停诊");
        // Typing text makes the send button clickable, but recipients are still checked when it is
        // pressed.
        assertTrue(send.isClickable());
        click(create, R.id.nextBtn);
        assertEquals("请选择收件人", toast());
        // choose recipients: a whole group and one patient of another
        click(create, R.id.recipients);
        // The selector is a fragment in the activity. Opening it requests the grouped patients
        // from page 1, answered with GROUPS registered in patientsTab.
        View selector = create.getSupportFragmentManager().findFragmentById(R.id.selector_patient_send_message).getView();
        assertEquals("1", crm.last("allGroupInquiring").params.get("pageNo"));
        tap(selector.findViewById(R.id.submit));
        assertEquals("请至少选择一个患者", toast());
        // Select-all covers all 3 patients in GROUPS, and a second tap clears it back to 0.
        tap(selector.findViewById(R.id.all_selector));
        assertEquals("确定(3)", ((TextView) selector.findViewById(R.id.submit)).getText().toString());
        tap(selector.findViewById(R.id.all_selector));
        assertEquals("确定(0)", ((TextView) selector.findViewById(R.id.submit)).getText().toString());
        // Ticking the whole group 5 (entry 13) plus one patient of the expanded default group
        // (entry 11) gives 2.
        tap(inRow(selector, "高血压", R.id.item_selector));
        clickText(selector, "默认分组");
        clickText(selector, "张三");
        assertEquals("确定(2)", ((TextView) selector.findViewById(R.id.submit)).getText().toString());
        tap(selector.findViewById(R.id.submit));
        assertEquals("已选择2位患者", ((TextView) create.findViewById(R.id.recipient)).getText().toString());
        // the selector opens again with the choice kept
        click(create, R.id.recipients);
        // Reopening shows the selector dialog again with the earlier two patients still ticked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("确定(2)", ((TextView) selector.findViewById(R.id.submit)).getText().toString());
        tap(selector.findViewById(R.id.submit));
        click(create, R.id.nextBtn);
        Map<String, String> sent = crm.last("batchSendMsg").params;
        // The send carries the chosen entry ids "11,13" and the text, then shows a success toast
        // and opens the history.
        assertEquals("11,13|明天停诊", sent.get("inquiringIds") + "|" + sent.get("content"));
        assertEquals("发送成功", toast());
        assertEquals(MultipleMessagesHistoryActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        // the day's quota used up: no sending
        crm.answer("queryCountIntraday", "{\"usedCount\":10,\"restCount\":0}");
        // With restCount 0 the button stays unclickable even after text is typed.
        create = start(CreateMultipleMessagesActivity.class);
        ((EditText) create.findViewById(R.id.doctor_advice_title_input)).setText("明天停诊");
        assertTrue(texts(create).contains("今日还可群发0次"));
        assertFalse(create.findViewById(R.id.nextBtn).isClickable());
    }

    /**
     * History: the list is requested as page 1 of size 10, and "send again" fills a new bulk
     * message with the old recipients and text.
     */
    @Test
    public void j34_bulkMessageHistory() {
        loggedIn(USER);
        crm.answer("queryCountIntraday", "{\"usedCount\":1,\"restCount\":9}");
        crm.answer("allGroupInquiring", GROUPS);
        // createTime is in epoch milliseconds; "to" is the recipient text shown, and inquiringIds
        // is reused when sending again.
        crm.answer("batchSendMsgList", "{\"msgList\":[{\"content\":\"明天停诊\",\"createTime\":1706745600000,\"to\":\"张三,王五\",\"inquiringIds\":\"11,13\"},"
                + "{\"content\":\"注意保暖\",\"createTime\":1706832000000,\"to\":\"李四\",\"inquiringIds\":\"12\"}]}");
        Activity create = start(CreateMultipleMessagesActivity.class);
        click(create, R.id.right_btn);
        Activity history = next(create);
        assertEquals("1|10", crm.last("batchSendMsgList").params.get("pageNo") + "|" + crm.last("batchSendMsgList").params.get("pageSize"));
        String shown = texts(history);
        assertTrue(shown, shown.contains("张三,王五 | 明天停诊") && shown.contains("李四 | 注意保暖"));
        // send again: the recipients and the text fill a new bulk message
        tap(inRow(history, "明天停诊", R.id.againBtn));
        // The resend screen starts prefilled: "11,13" counts as 2 patients, and the text is
        // copied.
        CreateMultipleMessagesActivity again = next(history);
        assertEquals("已选择2位患者", ((TextView) again.findViewById(R.id.recipient)).getText().toString());
        assertEquals("明天停诊", ((TextView) again.findViewById(R.id.doctor_advice_title_input)).getText().toString());
        click(again, R.id.recipients);
        View selector = again.getSupportFragmentManager().findFragmentById(R.id.selector_patient_send_message).getView();
        // The selector opens with those two patients already ticked, and the send passes the same
        // ids on.
        assertEquals("确定(2)", ((TextView) selector.findViewById(R.id.submit)).getText().toString());
        click(again, R.id.nextBtn);
        assertEquals("11,13", crm.last("batchSendMsg").params.get("inquiringIds"));
    }

    /** J34: a patient kept from the sent message can be unchecked in the selector, whatever group shows him. */
    @Test
    public void j34_keptPatientCanBeUnchecked() {
        loggedIn(USER);
        crm.answer("queryCountIntraday", "{\"usedCount\":1,\"restCount\":9}");
        crm.answer("allGroupInquiring", GROUPS);
        crm.answer("batchSendMsg", "null");
        // The screen is prefilled through extras holding ids 11,13 and the text, so both patients
        // start ticked.
        CreateMultipleMessagesActivity again = start(new Intent(RuntimeEnvironment.getApplication(), CreateMultipleMessagesActivity.class)
                .putExtra("selector_params_const", "11,13").putExtra("selector_content_const", "明天停诊"));
        click(again, R.id.recipients);
        View selector = again.getSupportFragmentManager().findFragmentById(R.id.selector_patient_send_message).getView();
        // Expanding group 5 and tapping its patient (entry 13) unticks a patient that came from
        // the extras, so the count drops from 2 to 1 and only "11" is sent.
        clickText(selector, "高血压");
        clickText(selector, "王五");
        assertEquals("确定(1)", ((TextView) selector.findViewById(R.id.submit)).getText().toString());
        tap(selector.findViewById(R.id.submit));
        click(again, R.id.nextBtn);
        assertEquals("11", crm.last("batchSendMsg").params.get("inquiringIds"));
    }

    // ---- helpers ----

    /** Clicks the nearest clickable view around the text that shows. */
    void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Climbs from the view showing the text to the nearest ancestor with a click listener, so a
     * tap on a label reaches its clickable row. Reaching a parent that is not a View fails the
     * test.
     */
    void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) {
            ViewParent p = v.getParent();
            assertTrue("nothing clickable around " + text, p instanceof View);
            v = (View) p;
        }
        tap(v);
    }

    /**
     * Every click through this helper is followed by settle, so any reload or start it causes has
     * run before the next check.
     */
    private void tap(View v) {
        v.performClick();
        settle();
    }

    /** The view with the given id in the row around the text that shows. */
    static View inRow(Activity activity, String text, int id) {
        return inRow(activity.getWindow().getDecorView(), text, id);
    }

    /**
     * Climbs from the view showing the text until an ancestor contains the id. findViewById
     * searches that ancestor and its children, so the first match is the view in that same row
     * rather than one in another row.
     */
    static View inRow(View root, String text, int id) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }
}
