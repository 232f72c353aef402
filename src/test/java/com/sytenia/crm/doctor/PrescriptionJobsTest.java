/*
 * Drives ErxActivity in a simulated Android runtime through the doctor's prescription jobs: a new
 * prescription or recommendation for an inquiry, validation messages, templates and history,
 * saving as common, fixing a rejected prescription and a pharmacist's approval. Each test sets
 * canned backend answers with crm.answer before starting a screen or clicking, because the screen
 * sends its request as soon as it is created or clicked. The test then checks the sent parameters
 * with sent or crm.last, and what the screen shows with texts. filed(3) puts the editor in
 * prescription mode (电子处方) and filed(2) in recommendation mode (推荐用药). Signing goes through
 * certificate, signet, downloadCertificate and sign.
 */
package com.sytenia.crm.doctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.wedgit.SwipeView;
import com.sytenia.crm.doctor.inquiry.ClinicalDiagnosisActivity;
import com.sytenia.crm.doctor.mypharmacy.ModifierDrugActivity;
import com.sytenia.crm.doctor.mypharmacy.SelectorDrugActivity;
import com.sytenia.crm.doctor.prescription.ErxActivity;
import com.sytenia.crm.doctor.prescription.PrescriptionListActivity;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42–J44: write, sign and submit a prescription or recommendation, save it as common, fix a rejected one. */
public class PrescriptionJobsTest extends PrescriptionTestBase {

    /** ErxActivity opened as MyPharmacyActivity.openEditor opens it for a new prescription of an inquiry. */
    private ErxActivity newFromInquiry(int inquiringId) {
        // A prescriptionId of 0 together with newGenerate true opens an empty editor, which loads
        // the inquiry by sending interrogationDetailsNew with id equal to inquiringId.
        return start(new Intent(RuntimeEnvironment.getApplication(), ErxActivity.class)
                .putExtra("id", inquiringId).putExtra("prescriptionId", 0).putExtra("type", "xkf").putExtra("newGenerate", true));
    }

    /**
     * Opens the diagnosis picker from R.id.preliminary and hands back tag_params, a
     * comma-separated tag string that the editor then shows as the clinical diagnosis.
     */
    private void diagnosis(ErxActivity erx, String tags) {
        returned(erx, opened(erx, R.id.preliminary, ClinicalDiagnosisActivity.class), new Intent().putExtra("tag_params", tags));
    }

    /**
     * Each call opens the drug selector and returns one drug JSON, which the editor appends as a
     * new row, so repeated calls build up the Rp list.
     */
    private void addDrug(ErxActivity erx, String drug) {
        returned(erx, opened(erx, R.id.addyao, SelectorDrugActivity.class), new Intent().putExtra("drug", drug));
    }

    @Test
    public void j42PrescriptionForAnInquiryIsEditedSignedAndReturned() throws Exception {
        // Set before the editor starts, since the mode (prescription or recommendation) is fixed
        // when the activity is created.
        filed(3);
        // An empty prescriptionList makes the editor show the 暂无药品 placeholder checked below.
        crm.answer("interrogationDetailsNew", "{" + PATIENT + ",\"prescriptionStatus\":0,\"prescriptionList\":[]}");
        ErxActivity erx = newFromInquiry(501);
        assertEquals("501", crm.last("interrogationDetailsNew").params.get("id"));
        assertTrue(texts(erx), texts(erx).contains("电子处方 | 保存为常用 | 处方笺 | 普通处方 | 编号： | ORD9 | 姓名： | 王五 | 性别： | 男 | 年龄： | 30 | 临床诊断 | Rp | 暂无药品"));

        // the diagnosis from ClinicalDiagnosisActivity, two drugs from SelectorDrugActivity, one changed in ModifierDrugActivity
        Intent diagnosis = opened(erx, R.id.preliminary, ClinicalDiagnosisActivity.class);
        // A fresh prescription has no diagnosis yet, so the picker receives an empty tag string.
        assertEquals("", diagnosis.getStringExtra("tag_params"));
        returned(erx, diagnosis, new Intent().putExtra("tag_params", "上呼吸道感染,咳嗽"));
        addDrug(erx, DRUG_A);
        Intent select = opened(erx, R.id.addyao, SelectorDrugActivity.class);
        // After DRUG_A is added, the selector receives the ids of drugs already listed, here just
        // "11", so it can tell them apart from new picks.
        assertEquals("11", select.getStringExtra("addedIds"));
        returned(erx, select, new Intent().putExtra("drug", DRUG_B));
        // Row 1 is DRUG_B. Its modify button passes that drug's JSON to ModifierDrugActivity under
        // the key "prescription".
        Intent modify = opened(erx, drugRow(erx, 1).findViewById(R.id.modify), ModifierDrugActivity.class);
        assertEquals("止咳糖浆", new JSONObject(modify.getStringExtra("prescription")).getString("name"));
        // The changed drug replaces its row in place: amount 1 becomes 3, shown below as " x3".
        returned(erx, modify, new Intent().putExtra("drug", DRUG_B.replace("\"amount\":1", "\"amount\":3")));
        assertTrue(texts(erx), texts(erx).contains("上呼吸道感染,咳嗽 | 提示：请核对患者信息与用药 | 请遵医嘱用药 | Rp | 阿莫西林胶囊 | 0.25g*24粒 |  x2 | "
                + "用法：口服，每次1.0粒，一日三次 | 修改 | 删除 | 止咳糖浆 | 100ml |  x3 | 用法：口服，每次10.0ml，一日两次 | 修改 | 删除 | +添加药品 | 提交"));

        // no stamp yet: the no-certificate dialog leads to the BJCA screens, then the submit signs
        click(erx, R.id.ok);
        // Without a certificate the first OK sends nothing and opens the no-certificate dialog
        // instead.
        assertNull(crm.last("submitDiagnosticAdviceNew"));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未下载证书，不能开具电子处方。", shadowOf(dialog).getMessage().toString());
        // The dialog's positive button leads into the signing screens, where downloadCertificate
        // installs a certificate using the given code.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        downloadCertificate(signet(erx), "135790");

        // The submit answer supplies the prescriptionId 77, uniqueId and clientId that the signing
        // step that follows relies on.
        crm.answer("submitDiagnosticAdviceNew", "{\"prescriptionId\":77,\"uniqueId\":\"u-77\",\"clientId\":\"c-9\"}");
        click(erx, R.id.ok);
        // id is null because a new prescription has no record yet. sex 1 and prescriptionType 1
        // come from the patient and the prescription mode.
        assertEquals("501|上呼吸道感染,咳嗽|内科|王五|30|1|1|ORD9|null", sent("submitDiagnosticAdviceNew",
                "chargesListId", "preliminary", "department", "name", "age", "sex", "prescriptionType", "orderId", "id"));
        // Every drug in the submitted list carries the inquiry id 501.
        assertEquals("[阿莫西林胶囊 x2 501, 止咳糖浆 x3 501]", drugs(crm.last("submitDiagnosticAdviceNew").params.get("list")));
        sign(erx);

        // After a successful signature, the editor returns a card of type 8 whose prescriptionId
        // 77 comes from the submit answer.
        assertEquals("8|王五|501|赵医生|内科|77", fields(resultData(erx), "type", "name", "inquiringID", "doctorName", "department", "prescriptionId"));
        assertNull(crm.last("prescriptionStateRollbackNew"));
    }

    @Test
    public void j42CancelledOrFailedSigningRollsBack() throws Exception {
        filed(3);
        crm.answer("interrogationDetailsNew", "{" + PATIENT + ",\"prescriptionStatus\":0,\"prescriptionList\":[" + DRUG_A + "]}");
        crm.answer("submitDiagnosticAdviceNew", "{\"prescriptionId\":77,\"uniqueId\":\"u-77\",\"clientId\":\"c-9\"}");
        ErxActivity erx = newFromInquiry(501);
        // Installing the certificate first makes OK go straight to submit and signing, with no
        // dialog in between.
        certificate(erx);
        diagnosis(erx, "上呼吸道感染");

        click(erx, R.id.ok);
        // peek leaves the started intent queued, so signet(erx) can still open that signing
        // screen.
        Intent started = shadowOf(erx).peekNextStartedActivityForResult().intent;
        Activity signet = signet(erx);
        signet.findViewById(536879104).performClick(); // the keyboard's close button
        // Handing the cancelled signing screen's result back to the editor produces the cancel
        // toast and a rollback of prescription 77.
        returned(erx, started, signet);
        assertEquals("用户取消操作", toast());
        assertEquals("77", crm.last("prescriptionStateRollbackNew").params.get("prescriptionId"));

        click(erx, R.id.ok);
        // get removes the intent from the queue. A signBack whose status is an error code also
        // rolls back, so two rollbacks are recorded. The editor stays open so the doctor can try
        // again.
        started = shadowOf(erx).getNextStartedActivityForResult().intent;
        shadowOf(erx).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("signBack", "{\"status\":\"004x030\",\"message\":\"\"}"));
        settle();
        assertEquals("用户证书已过期（请进行证书更新）", toast());
        assertEquals(2, crm.received("prescriptionStateRollbackNew").size());
        assertFalse(erx.isFinishing());
    }

    @Test
    public void j42RecommendationReturnsItsCard() throws Exception {
        // In recommendation mode the submit goes to submitRecommendNEW and never to
        // submitDiagnosticAdviceNew.
        filed(2);
        crm.answer("interrogationDetailsNew", "{" + PATIENT + ",\"prescriptionStatus\":0,\"prescriptionList\":[]}");
        crm.answer("submitRecommendNEW", "{\"recommendedMedicationId\":88,\"autoSubmit\":1}");
        ErxActivity erx = newFromInquiry(501);
        assertTrue(texts(erx), texts(erx).contains("推荐用药 | 保存为常用 | 用药建议"));
        diagnosis(erx, "上呼吸道感染");
        addDrug(erx, DRUG_A);
        click(erx, R.id.ok);

        // A recommendation carries no department or age, unlike the prescription submit.
        assertEquals("501|上呼吸道感染|王五|1", sent("submitRecommendNEW", "chargesListId", "preliminary", "name", "sex"));
        assertNull(crm.last("submitDiagnosticAdviceNew"));
        JSONObject card = resultData(erx);
        // The card is of type 10. recommendId 88 and autoSubmit 1 are copied from the submit
        // answer.
        assertEquals("10|王五|501|88|1", fields(card, "type", "name", "inquiringID", "recommendId", "autoSubmit"));
        // The card's drugs hold only name, specification and a text amount: DRUG_A's amount 2
        // appears as "2盒".
        assertEquals("[{\"name\":\"阿莫西林胶囊\",\"specification\":\"0.25g*24粒\",\"amount\":\"2盒\"}]", card.getJSONArray("drugs").toString());
    }

    @Test
    public void j42ChecksShowTheCodesMessages() throws Exception {
        filed(2);
        // The answer has no patient fields, so name, age and sex must be typed in. Each OK stops
        // at the first missing item, in this order: diagnosis, drugs, name, age, sex.
        crm.answer("interrogationDetailsNew", "{\"orderId\":\"ORD9\",\"prescriptionStatus\":0,\"prescriptionList\":[]}");
        ErxActivity erx = newFromInquiry(501);
        click(erx, R.id.ok);
        assertEquals("临床诊断不能为空！", toast());
        diagnosis(erx, "上呼吸道感染");
        click(erx, R.id.ok);
        assertEquals("请添加建议用药", toast());
        addDrug(erx, DRUG_A);
        click(erx, R.id.ok);
        assertEquals("请填写姓名", toast());
        ((EditText) erx.findViewById(R.id.erx_name_edit)).setText("钱七");
        click(erx, R.id.ok);
        assertEquals("请填写年龄", toast());
        ((EditText) erx.findViewById(R.id.erx_age_edit)).setText("41");
        click(erx, R.id.ok);
        assertEquals("请选择性别", toast());
        // Nothing is sent while any check fails.
        assertNull(crm.last("submitRecommendNEW"));

        click(erx, R.id.erx_sex_parent);
        android.support.v7.app.AlertDialog sex = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item position 1 in the sex picker gives sex 2 in the request below.
        sex.getListView().performItemClick(null, 1, 1);
        settle();
        // a refused submit may bring the corrected drug list
        crm.answer("submitRecommendNEW", false, "阿莫西林胶囊已下架", "[" + DRUG_B + "]");
        click(erx, R.id.ok);
        // The typed name and age are sent even though the submit is refused.
        assertEquals("钱七|41|2", sent("submitRecommendNEW", "name", "age", "sex"));
        assertEquals("阿莫西林胶囊已下架", toast());
        // The refused answer's data replaces the whole drug list, so DRUG_A disappears and DRUG_B
        // remains.
        assertTrue(texts(erx), texts(erx).contains("Rp | 止咳糖浆 | 100ml"));
        assertFalse(texts(erx).contains("阿莫西林"));
    }

    @Test
    public void j42TemplateAndHistoryLoadTheirRecordsAndRowsSwipeAway() throws Exception {
        filed(3);
        crm.answer("useCommonPrescription", "{" + PATIENT + ",\"prescriptionStatus\":0,\"prescriptionList\":[" + DRUG_A + "," + DRUG_B + "]}");
        // as PrescriptionDetailActivity's "使用" opens a common prescription
        ErxActivity erx = start(new Intent(RuntimeEnvironment.getApplication(), ErxActivity.class).putExtra("flag", 1).putExtra("id", 501)
                .putExtra("prescriptionId", 21).putExtra("type", "lb").putExtra("jsondata", "{\"id\":21,\"clinicalDiagnosis\":\"高血压\"}"));
        // flag 1 loads the common prescription through useCommonPrescription, keyed by the inquiry
        // 501 and the template 21.
        assertEquals("501|21", sent("useCommonPrescription", "chargesListId", "prescriptionId"));
        // The diagnosis comes from jsondata's clinicalDiagnosis, not from the loaded record.
        assertEquals("高血压", text(erx, R.id.preliminary));

        SwipeView first = (SwipeView) drugRow(erx, 0);
        SwipeView second = (SwipeView) drugRow(erx, 1);
        swipeOpen(first);
        swipeOpen(second);
        assertEquals(SwipeView.SwipeStatus.Open, second.getSwipeStatus());
        // Only one row stays open: opening the second row closes the first.
        assertEquals(SwipeView.SwipeStatus.Close, first.getSwipeStatus());
        // Deleting from the open row removes only DRUG_B.
        click(erx, second.findViewById(R.id.delete));
        assertTrue(texts(erx), texts(erx).contains("Rp | 阿莫西林胶囊"));
        assertFalse(texts(erx).contains("止咳糖浆"));

        crm.answer("useHistoryPrescription", "{" + PATIENT + ",\"preliminary\":\"咳嗽\",\"prescriptionList\":[" + DRUG_B + "]}");
        // flag 3 loads a past prescription through useHistoryPrescription, using prescriptionId 22
        // from history().
        erx = start(history());
        assertEquals("501|22", sent("useHistoryPrescription", "chargesListId", "prescriptionId"));
        assertTrue(texts(erx), texts(erx).contains("Rp | 止咳糖浆"));

        // In recommendation mode the same flag 3 intent sends useHistoryRecommendedMedication,
        // with the id as recommendedId.
        filed(2);
        crm.answer("useHistoryRecommendedMedication", "{" + PATIENT + ",\"prescriptionList\":[" + DRUG_A + "]}");
        erx = start(history());
        assertEquals("501|22", sent("useHistoryRecommendedMedication", "chargesListId", "recommendedId"));
        assertTrue(texts(erx), texts(erx).contains("Rp | 阿莫西林胶囊"));
    }

    /** As the history tab of my pharmacy opens a past prescription (flag 3). */
    private static Intent history() {
        // jsondata's id matches the prescriptionId extra, 22.
        return new Intent(RuntimeEnvironment.getApplication(), ErxActivity.class).putExtra("flag", 3).putExtra("id", 501)
                .putExtra("prescriptionId", 22).putExtra("type", "lb").putExtra("jsondata", "{\"id\":22}");
    }


    /** A finger drags the row from right to left. */
    private void swipeOpen(SwipeView row) {
        // For a row of width W, the finger goes down at W-10 and moves W/12 further left at each
        // of 10 steps, 10 ms apart. It lifts at W-10-10W/12, so the drag covers about 83% of the
        // row, enough to open it.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 12f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - row.getWidth() * 10 / 12f, y, 0));
        // Lets the pending swipe callbacks run before the row's status is read.
        settle();
    }

    @Test
    public void j43SaveAsCommonTemplate() {
        filed(3);
        crm.answer("interrogationDetailsNew", "{" + PATIENT + ",\"prescriptionStatus\":0,\"prescriptionList\":[]}");
        // An empty-string answer is enough for a successful save.
        crm.answer("saveUserCommonPrescription", "\"\"");
        ErxActivity erx = newFromInquiry(501);
        TextView save = erx.findViewById(R.id.right_btn);
        assertEquals("保存为常用", save.getText().toString());
        click(erx, save);
        // The save checks use different wording from the submit checks (no "！") and stop at the
        // first missing item.
        assertEquals("临床诊断不能为空", toast());
        diagnosis(erx, "高血压");
        click(erx, save);
        assertEquals("建议用药不能为空", toast());
        assertNull(crm.last("saveUserCommonPrescription"));
        addDrug(erx, DRUG_A);
        click(erx, save);

        // prescriptionType 1 reflects prescription mode.
        assertEquals("高血压|1", sent("saveUserCommonPrescription", "clinicalDiagnosis", "prescriptionType"));
        assertEquals("保存成功", toast());
        assertEquals("已存为常用", save.getText().toString());
        // After saving, the button is relabelled and made unclickable, so the same template cannot
        // be saved twice.
        assertFalse(save.isClickable());
    }

    @Test
    public void j44RejectedPrescriptionIsFixedFromTheListAndResubmitted() throws Exception {
        filed(3);
        // Row 31 has status 2 (审核不通过), so it offers edit. Row 32 has status 5 (审核通过), so its edit
        // button is hidden.
        crm.answer("prescriptionListNew", "[{\"id\":31,\"chargesListId\":501,\"name\":\"王五\",\"sex\":1,\"prescriptionStatus\":2,"
                + "\"prescriptionStatusName\":\"审核不通过\",\"preliminary\":\"上呼吸道感染\",\"prescriptionList\":[" + DRUG_A + "]},"
                + "{\"id\":32,\"chargesListId\":502,\"name\":\"李四\",\"sex\":2,\"prescriptionStatus\":5,\"prescriptionStatusName\":\"审核通过\","
                + "\"preliminary\":\"咳嗽\",\"prescriptionList\":[" + DRUG_B + "]}]");
        crm.answer("editPrescriptionDetails", "{" + PATIENT + ",\"prescriptionStatus\":2,\"remarks\":\"用量超出说明书\",\"diagnosticAdviceId\":61,"
                + "\"preliminary\":\"上呼吸道感染\",\"prescriptionList\":[" + DRUG_A + "]}");
        PrescriptionListActivity list = start(PrescriptionListActivity.class);
        assertFalse(shown(row(list, "李四").findViewById(R.id.edit)));
        Intent edit = opened(list, row(list, "王五").findViewById(R.id.edit), ErxActivity.class);
        ErxActivity erx = start(edit);
        // The editor opened from the list loads the record through editPrescriptionDetails rather
        // than the inquiry request.
        assertEquals("31", crm.last("editPrescriptionDetails").params.get("prescriptionId"));
        // The rejection's remarks appear twice next to the status name.
        assertTrue(texts(erx), texts(erx).contains("审核不通过 | 用量超出说明书 | 用量超出说明书"));
        assertEquals("重新提交", text(erx, R.id.ok));
        assertEquals("上呼吸道感染", text(erx, R.id.preliminary));

        certificate(erx);
        returned(erx, opened(erx, drugRow(erx, 0).findViewById(R.id.modify), ModifierDrugActivity.class),
                new Intent().putExtra("drug", DRUG_A.replace("\"amount\":2", "\"amount\":1")));
        crm.answer("submitDiagnosticAdviceNew", "{\"prescriptionId\":31,\"uniqueId\":\"u-31\",\"clientId\":\"c-9\"}");
        click(erx, R.id.ok);
        // The resubmit sends the existing prescriptionId 31, the diagnosticAdviceId 61 as id, and
        // the inquiry as chargesListId.
        assertEquals("31|61|501", sent("submitDiagnosticAdviceNew", "prescriptionId", "id", "chargesListId"));
        assertEquals("[阿莫西林胶囊 x1 501]", drugs(crm.last("submitDiagnosticAdviceNew").params.get("list")));
        sign(erx);
        // The card keeps prescription id 31, because the submit answer returns the same id.
        assertEquals("8|31", fields(resultData(erx), "type", "prescriptionId"));

        // the push of a rejected prescription (type 1_5) opens the same editor for the inquiry
        UMessage push = new UMessage();
        push.extra.put("messageType", "1_5");
        push.extra.put("inquiringID", "501");
        push.extra.put("prescriptionId", "31");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).getNotificationClickHandler().handleMessage(RuntimeEnvironment.getApplication(), push);
        // The click handler starts the editor from the application context, with the push's
        // inquiringID as the int extra id.
        Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(501, pushed.getIntExtra("id", 0));
        erx = start(pushed);
        assertEquals("31", crm.last("editPrescriptionDetails").params.get("prescriptionId"));
        assertEquals("重新提交", text(erx, R.id.ok));
    }

    @Test
    public void j48PharmacistApprovesInTheEditorAndAFailedSignatureRollsBack() {
        // With crmType 3, prescriptionStatus 3 and editFlag, the editor opens read-only, with the
        // audit panel R.id.sh and the doctor's stamp image from ywqDoctorSignedStampPic.
        crmType(3);
        filed(3);
        crm.answer("editPrescriptionDetails", "{" + PATIENT + ",\"prescriptionStatus\":3,\"preliminary\":\"上呼吸道感染\","
                + "\"ywqDoctorSignedStampPic\":\"" + STAMP + "\",\"prescriptionList\":[" + DRUG_A + "]}");
        crm.answer("prescriptionAuditNew", "{\"prescriptionId\":31,\"uniqueId\":\"u-31\",\"clientId\":\"c-9\"}");
        // as NotificationActivity opens a prescription notice (childType 2)
        ErxActivity erx = start(new Intent(RuntimeEnvironment.getApplication(), ErxActivity.class).putExtra("id", 501)
                .putExtra("prescriptionId", 31).putExtra("prescriptionStatus", 3).putExtra("editFlag", true));
        assertTrue(texts(erx), texts(erx).contains("临床诊断：上呼吸道感染"));
        assertTrue(shown(erx.findViewById(R.id.sh)));
        assertTrue(((ImageView) erx.findViewById(R.id.sign)).getDrawable() != null);

        click(erx, R.id.shenhe);
        // Approving from the editor sends status 1 with empty remarks before any signature.
        assertEquals("31|1|", sent("prescriptionAuditNew", "prescriptionId", "prescriptionStatus", "remarks"));
        // no certificate on this device: the BJCA screen answers 004x001
        Intent started = shadowOf(erx).peekNextStartedActivityForResult().intent;
        // Returning the signing screen with no certificate installed gives the certificate-error
        // toast and rolls back prescription 31.
        returned(erx, started, signet(erx));
        assertEquals("用户证书异常（请重新下载或找回）", toast());
        assertEquals("31", crm.last("prescriptionStateRollbackNew").params.get("prescriptionId"));
    }
}
