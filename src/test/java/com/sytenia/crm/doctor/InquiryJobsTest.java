/*
 * Drives the inquiry screens under Robolectric with canned CRM answers. These are the inquiry list
 * and its counts, an inquiry sheet, picking and editing quick replies, recommending medicines, the
 * review list and clinical diagnosis tags. Each test logs in a user, registers the answers its
 * screens will request, starts the screen directly or from the screen that leads to it, clicks
 * through views, and checks the request parameters, the shown text, toasts and returned results.
 * `row()` climbs from a shown text to its list row. `clickRow()` and `chatAccount()` build on it
 * and on the next started activity. Answers must be registered before the action that sends their
 * request.
 */
package com.sytenia.crm.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.wedgit.EditTagContainer;
import com.sytenia.crm.doctor.inquiry.AppraiseListActivity;
import com.sytenia.crm.doctor.inquiry.ClinicalDiagnosisActivity;
import com.sytenia.crm.doctor.inquiry.InquiryActivity;
import com.sytenia.crm.doctor.inquiry.InquiryListActivity;
import com.sytenia.crm.doctor.inquiry.MedicationActivity;
import com.sytenia.crm.doctor.inquiry.ReplyActivity;
import com.sytenia.crm.doctor.inquiry.ReplyEditActivity;
import com.sytenia.crm.doctor.mypharmacy.PrescriptionAddAndEditActivity;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;

import crmstub.CrmServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inquiry jobs (J31, J35–J38, J40, J41) run from the screens that lead to them, against the CRM stand-in. */
public class InquiryJobsTest extends AppTestBase {
    /**
     * The logged-in user. Its userId 7 reappears as the userId and crmDoctorId parameters.
     */
    private static final String USER = "{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2}";

    /** J35: Home "我的问诊" opens the list; the status counts load with the title, the type picker reloads them. */
    @Test
    public void inquiryListCountsRowsAndTypePicker() {
        loggedIn(USER);
        // Counts are keyed by status code. The tabs show keys 0, 1, 5, 2 and 3 in that order, as
        // the later assertion with counts 5, 4, 3, 2 and 1 shows.
        crm.answer("getChargesListCountByDoctorId", "{\"0\":2,\"1\":1,\"5\":1,\"2\":0,\"3\":0}");
        // Two rows with different IM accounts, so a row click can be checked against the right
        // account.
        crm.answer("getChargesListByDoctorId", "{\"count\":2,\"list\":["
                + "{\"name\":\"张三\",\"sexName\":\"男\",\"age\":30,\"statusName\":\"待开始\",\"patientDescribe\":\"头痛\",\"adviceWayName\":\"图文问诊\",\"createTimeStr\":\"2024-05-01\",\"patientImAccount\":\"p1\"},"
                + "{\"name\":\"李四\",\"sexName\":\"女\",\"age\":41,\"statusName\":\"待接诊\",\"patientDescribe\":\"咳嗽\",\"adviceWayName\":\"视频问诊\",\"createTimeStr\":\"2024-05-02\",\"patientImAccount\":\"p2\"}]}");
        Activity main = start(MainActivity.class);
        // The home tile opens the inquiry list, which loads the counts and the first page when it
        // starts.
        click(main, R.id.wdwz);
        InquiryListActivity list = next(main);
        // Type 0 means all inquiry types. The title shows the matching label.
        assertEquals("0", crm.last("getChargesListCountByDoctorId").params.get("type"));
        assertEquals("全部问诊", ((TextView) list.findViewById(R.id.pop_text)).getText().toString());
        String shown = texts(list);
        assertTrue(shown, shown.contains("张三 | 男 | 30岁 | 待开始 | 头痛 | 图文问诊 | 2024-05-01"));
        assertTrue(shown, shown.contains("李四 | 女 | 41岁 | 待接诊 | 咳嗽 | 视频问诊 | 2024-05-02"));
        // a row opens the chat with the patient's IM account
        clickRow(list, "李四");
        assertEquals("p2", chatAccount(list));

        // the picker: 图文问诊 (type 1) reloads the counts and the shown tab with that type
        crm.answer("getChargesListCountByDoctorId", "{\"0\":5,\"1\":4,\"5\":3,\"2\":2,\"3\":1}");
        crm.answer("getChargesListByDoctorId", "{\"count\":5,\"list\":[]}");
        click(list, R.id.pop_title);
        // The picker is the list activity's popupWindow. Its content view holds one child per
        // type.
        ViewGroup items = (ViewGroup) list.popupWindow.getContentView();
        // The second entry is type 1.
        items.getChildAt(1).performClick();
        settle();
        // Both the counts and the list are reloaded with type 1, while the list stays on status 0,
        // the all tab.
        assertEquals("1", crm.last("getChargesListCountByDoctorId").params.get("type"));
        assertEquals("1", crm.last("getChargesListByDoctorId").params.get("type"));
        assertEquals("0", crm.last("getChargesListByDoctorId").params.get("status"));
        shown = texts(list);
        // Each count from the new answer lands in its tab: 0:5 for all, 1:4, 5:3, 2:2 and 3:1.
        assertTrue(shown, shown.contains("图文问诊 | 全部(5) | 待开始(4) | 待接诊(3) | 问诊中(2) | 已完成(1)"));
    }

    /** J31: a patient's inquiry row opens the sheet from interrogationDetailsNew, with zoomable images. */
    @Test
    public void inquirySheet() {
        loggedIn(USER);
        // Two inquiry rows keyed by chargeListId. Tapping a row must send that row's id to the
        // sheet request.
        crm.answer("getPatientDetail", "{\"name\":\"张三\",\"patientsList\":["
                + "{\"chargeListId\":301,\"describe\":\"头痛\",\"adviceWayName\":\"图文问诊\",\"createTimeStr\":\"2024-05-01\",\"amount\":30},"
                + "{\"chargeListId\":302,\"describe\":\"咳嗽\",\"adviceWayName\":\"视频问诊\",\"createTimeStr\":\"2024-05-02\",\"amount\":50}]}");
        // Sex 2 is shown as female. There are two files, and only the first has a url.
        crm.answer("interrogationDetailsNew", "{\"name\":\"李四\",\"sex\":2,\"age\":41,\"orderId\":\"WZ2024050201\","
                + "\"describe\":\"咳嗽三天\",\"pastMedicalHistory\":\"无\",\"historyDrugAllergy\":\"青霉素\",\"createTime\":1714600000000,"
                + "\"fileList\":[{\"id\":1,\"cutUrl\":\"c1.jpg\",\"url\":\"u1.jpg\"},{\"id\":2,\"cutUrl\":\"c2.jpg\"}]}");
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class)
                .putExtra("id", 11).putExtra("patientId", 21));
        // The tapped row's describe text picks the second row, so chargeListId 302 is expected.
        tap(detail, "咳嗽");
        InquiryActivity sheet = next(detail);
        assertEquals("302", crm.last("interrogationDetailsNew").params.get("id"));
        assertEquals("7", crm.last("interrogationDetailsNew").params.get("userId"));
        String shown = texts(sheet);
        // The expected time is formatted with the same DateUtil pattern the sheet uses, so the
        // check does not hard-code a clock reading.
        assertTrue(shown, shown.contains("问诊单 | 李四 | 女 | 41岁 | 订单号： | WZ2024050201 | 问诊时间： | "
                + DateUtil.formatMillis(1714600000000L, "yyyy/MM/dd HH:mm") + " | 病情描述： | 咳嗽三天 | 既往病史： | 无 | 过敏史： | 青霉素"));
        // Two files show two image slots. The third slot is hidden.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.image_2).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.image_3).getVisibility());
        sheet.findViewById(R.id.image_1).performClick();
        // The zoom screen gets the first file's url field appended to the server's download path,
        // not its cutUrl.
        assertEquals("http://crm.example/file/download/u1.jpg",
                shadowOf(sheet).getNextStartedActivity().getStringExtra("ZoomImageViewUrl"));
    }

    /** J36: the chat's reply action starts ReplyActivity with no extras; a tap returns the reply's content. */
    @Test
    public void quickReplyPicked() {
        loggedIn(USER);
        // Three replies. Id 1 is type 1, and ids 3 and 7 are type 2.
        crm.answer("getCommonMessages", REPLIES);
        ReplyActivity reply = start(ReplyActivity.class);
        assertEquals("7", crm.last("getCommonMessages").params.get("userId"));
        String shown = texts(reply);
        // The title and edit button come first, then every reply's content in answer order.
        assertTrue(shown, shown.contains("快捷回复 | 编辑 | 您好，请问哪里不舒服？ | 请稍等 | 多喝水"));
        clickRow(reply, "请稍等");
        assertTrue(reply.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // A picked reply finishes the screen with RESULT_OK and the reply's content in the content
        // extra.
        assertEquals("请稍等", shadowOf(reply).getResultIntent().getStringExtra("content"));
    }

    /** J37: edit mode adds, edits and deletes (after confirming) the doctor's own replies; a blank reply shows the hint. */
    @Test
    public void quickRepliesEdited() {
        loggedIn(USER);
        crm.answer("getCommonMessages", REPLIES);
        // The three write requests answer with null bodies, which are enough for the screen to
        // treat them as done.
        crm.answer("saveCommonMessage", "null");
        crm.answer("updateCommonMessage", "null");
        crm.answer("removeCommonMessage", "null");
        ReplyActivity reply = start(ReplyActivity.class);
        // right_btn toggles edit mode. Its label changes to the done label while editing.
        click(reply, R.id.right_btn);
        assertEquals("完成", ((TextView) reply.findViewById(R.id.right_btn)).getText().toString());
        // The type 1 reply cannot be edited, so its edit button is invisible. The type 2 replies
        // show theirs.
        assertEquals(View.INVISIBLE, row(reply, "您好，请问哪里不舒服？").findViewById(R.id.edit).getVisibility());
        assertEquals(View.VISIBLE, row(reply, "多喝水").findViewById(R.id.edit).getVisibility());

        // add: blank first, then a reply
        click(reply, R.id.add);
        ReplyEditActivity add = next(reply);
        assertEquals("新增快捷回复", ((TextView) add.findViewById(R.id.title)).getText().toString());
        ((EditText) add.findViewById(R.id.et)).setText("  ");
        click(add, R.id.right_btn);
        assertEquals("请输入快捷回复内容", toast());
        assertNull(crm.last("saveCommonMessage"));
        ((EditText) add.findViewById(R.id.et)).setText("按时吃药");
        click(add, R.id.right_btn);
        // The trimmed-free text is sent as content, and the add screen finishes.
        assertEquals("按时吃药", crm.last("saveCommonMessage").params.get("content"));
        assertTrue(add.isFinishing());

        // edit the reply 7
        row(reply, "多喝水").findViewById(R.id.edit).performClick();
        ReplyEditActivity edit = next(reply);
        assertEquals("多喝水", ((EditText) edit.findViewById(R.id.et)).getText().toString());
        ((EditText) edit.findViewById(R.id.et)).setText("多喝温水");
        click(edit, R.id.right_btn);
        // The update is sent for reply id 7.
        assertEquals("7", crm.last("updateCommonMessage").params.get("id"));
        assertEquals("多喝温水", crm.last("updateCommonMessage").params.get("content"));
        assertTrue(edit.isFinishing());

        // select 3 and 7, delete after confirming
        row(reply, "请稍等").findViewById(R.id.cb).performClick();
        settle();
        row(reply, "多喝水").findViewById(R.id.cb).performClick();
        settle();
        // The delete bar appears once any reply is selected.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.deleteBar).getVisibility());
        click(reply, R.id.delete);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirmation names the number of selected replies.
        assertEquals("您将删除 2 条快捷回复。", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Selected ids are sent comma-joined in the order they were ticked, 3 then 7.
        assertEquals("3,7", crm.last("removeCommonMessage").params.get("id"));
        assertEquals("删除成功", toast());
        // After deleting, the add button shows again.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.add).getVisibility());
    }

    /** J38: the chat's medication action starts the screen with patientId; confirm sends the template and returns type 10. */
    @Test
    public void medicinesRecommended() {
        loggedIn(USER);
        // The first item keeps its id inside sku, while the second has a top-level id. The sent
        // ids 34 and 12 show both places are read.
        crm.answer("queryRecommendItems", "[{\"sku\":{\"id\":12},\"image\":\"\",\"itemName\":\"阿莫西林胶囊\",\"price\":\"12.5\"},"
                + "{\"id\":34,\"image\":\"\",\"itemName\":\"布洛芬缓释胶囊\",\"price\":\"8.0\"}]");
        crm.answer("recommendedMedicationSendTemplate", "null");
        MedicationActivity med = start(new Intent(RuntimeEnvironment.getApplication(), MedicationActivity.class).putExtra("patientId", 21));
        String shown = texts(med);
        // Prices are shown with a currency sign before the answer's price string.
        assertTrue(shown, shown.contains("选择推荐用药 | 阿莫西林胶囊 | ¥12.5 | 布洛芬缓释胶囊 | ¥8.0"));
        // Confirming with nothing picked toasts and keeps the screen open.
        click(med, R.id.ok);
        assertEquals("请选择药品", toast());
        assertFalse(med.isFinishing());

        // Rows are picked in reverse list order. The sent ids and the result list follow the tap
        // order, not the list order.
        clickRow(med, "布洛芬缓释胶囊");
        settle();
        clickRow(med, "阿莫西林胶囊");
        settle();
        // A picked row marks its checkbox as selected.
        assertTrue(row(med, "阿莫西林胶囊").findViewById(R.id.checkbox).isSelected());
        click(med, R.id.ok);
        // skuIds are the picked ids comma-joined in tap order, sent together with the patientId
        // extra.
        assertEquals("34,12", crm.last("recommendedMedicationSendTemplate").params.get("skuIds"));
        assertEquals("21", crm.last("recommendedMedicationSendTemplate").params.get("patientId"));
        assertTrue(med.isFinishing());
        // The result carries message type 10 and the picked items as skuId and name pairs, in tap
        // order.
        assertEquals("{\"type\":10,\"list\":[{\"skuId\":34,\"name\":\"布洛芬缓释胶囊\"},{\"skuId\":12,\"name\":\"阿莫西林胶囊\"}]}",
                shadowOf(med).getResultIntent().getStringExtra("data"));
    }

    /** J40: Mine "我的评价" lists commentList with the average score. */
    @Test
    public void reviewsListed() {
        loggedIn(USER);
        // Mine loads the doctor profile when the main screen starts, so myInfo needs an answer.
        crm.answer("myInfo", MY_INFO);
        crm.answer("commentList", "{\"avgScore\":\"4.5\",\"commentList\":["
                + "{\"userName\":\"张三\",\"patientReviewTime\":1714600000000,\"patientScore\":5,\"patientReview\":\"很耐心\"},"
                + "{\"userName\":\"李四\",\"patientReviewTime\":1714700000000,\"patientScore\":4,\"patientReview\":\"回复及时\"}]}");
        Activity main = start(MainActivity.class);
        // The review row opens the review list, which loads the first page when it starts.
        click(main, R.id.pj);
        AppraiseListActivity reviews = next(main);
        CrmServer.Request sent = crm.last("commentList");
        // crmDoctorId is the user's id, and the review list's first page is 0, unlike the lists
        // that start at page 1.
        assertEquals("7", sent.params.get("crmDoctorId"));
        assertEquals("0", sent.params.get("pageNo"));
        String shown = texts(reviews);
        // Review times are formatted with DateUtil.formatDateTime from patientReviewTime, between
        // the reviewer and the review text.
        assertTrue(shown, shown.contains("我的评价 | 综合评分： | 4.5 | 张三 | " + DateUtil.formatDateTime(1714600000000L) + " | 很耐心 | 李四 | "));
        // The row's rating bar shows patientScore, 4 for the second review.
        assertEquals(4f, ((RatingBar) row(reviews, "回复及时").findViewById(R.id.rat)).getRating(), 0f);
    }

    /** J41: from a common prescription, diagnosis tags come back by tap, by typing and from the text left in the box. */
    @Test
    public void diagnosisTags() {
        loggedIn(USER);
        // Common diagnoses come back as a plain array of strings.
        crm.answer("getCommonDiagnosisList", "[\"高血压\",\"糖尿病\"]");
        // The prescription already holds one diagnosis, which must appear as a tag on the
        // diagnosis screen.
        Activity prescription = start(new Intent(RuntimeEnvironment.getApplication(), PrescriptionAddAndEditActivity.class)
                .putExtra("data", "{\"id\":5,\"clinicalDiagnosis\":\"感冒\"}"));
        click(prescription, R.id.et_lczd_content);
        // The started-for-result request is only peeked, leaving it queued for `next()`. Its
        // intent is kept to deliver the result later.
        ShadowActivity.IntentForResult asked = shadowOf(prescription).peekNextStartedActivityForResult();
        ClinicalDiagnosisActivity diagnosis = next(prescription);
        // Common diagnoses are requested from page 1.
        assertEquals("1", crm.last("getCommonDiagnosisList").params.get("pageNo"));
        String shown = texts(diagnosis);
        assertTrue(shown, shown.contains("临床诊断 | 完成 | 感冒 | "));
        assertTrue(shown, shown.contains("高血压 | 糖尿病"));
        // Tapping a common diagnosis adds it as a tag after the existing one.
        clickRow(diagnosis, "高血压");
        EditTagContainer tags = diagnosis.findViewById(R.id.edit_tag_container);
        tags.getEditView().setText("咳嗽");
        // The done action commits the typed text as a tag.
        tags.getEditView().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // This text is left uncommitted in the box. Finishing still adds it as the last tag.
        tags.getEditView().setText("发热");
        click(diagnosis, R.id.right_btn);
        assertTrue(diagnosis.isFinishing());
        Intent back = shadowOf(diagnosis).getResultIntent();
        // Tags are comma-joined: the existing one, the tapped one, the committed one, then the
        // leftover text.
        assertEquals("感冒,高血压,咳嗽,发热", back.getStringExtra("tag_params"));
        // The result is handed back under the request the prescription screen made.
        shadowOf(prescription).receiveResult(asked.intent, Activity.RESULT_OK, back);
        // The prescription screen writes the returned tags into its diagnosis field.
        assertEquals("感冒,高血压,咳嗽,发热", ((TextView) prescription.findViewById(R.id.et_lczd_content)).getText().toString());
    }

    /**
     * Id 1 is type 1, and ids 3 and 7 are type 2. The edit test relies on the type 1 reply not
     * being editable.
     */
    private static final String REPLIES = "[{\"id\":1,\"content\":\"您好，请问哪里不舒服？\",\"type\":1},"
            + "{\"id\":3,\"content\":\"请稍等\",\"type\":2},{\"id\":7,\"content\":\"多喝水\",\"type\":2}]";

    /**
     * A doctor profile for screens that load myInfo when they start.
     */
    static final String MY_INFO = "{\"name\":\"王医生\",\"auditThreeStatus\":3,\"auditFiveStatus\":3,\"messageBoxCount\":2,"
            + "\"doctor\":{\"titleName\":\"主治医师\",\"hospitalName\":\"示例医院\",\"departmentName\":\"内科\",\"isPrescription\":0}}";

    /** The list row (the child of a ListView) that shows the text. */
    static View row(Activity activity, String text) {
        // Finds the first shown view with this text under the window's decor.
        View row = find(activity.getWindow().getDecorView(), text);
        // Climbs until the parent is a ListView. The text must sit inside a ListView row, or the
        // climb leaves the view tree and the cast fails.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Clicks the list row that shows the text. */
    static void clickRow(Activity activity, String text) {
        row(activity, text).performClick();
    }

    /** The account of the chat that the activity started. */
    static String chatAccount(Activity from) {
        // Takes the next started activity off the queue and checks that it is the P2P chat before
        // reading its account.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("account");
    }
}
