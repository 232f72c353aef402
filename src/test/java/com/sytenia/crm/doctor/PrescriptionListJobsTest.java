/*
 * Exercises the screens reached from MainActivity's mine tab: the prescription lists and detail,
 * certificate setup, pharmacist audit, renewal from the chat and the recommendation lists. What
 * fromMine opens for R.id.cflb depends on the role set up before mine() starts:
 * PrescriptionListActivity, CheckPrescriptionListActivity under crmType 5, or
 * RecommendPrescriptionListActivity under myInfo(2, 1). List rows open ScanExrActivity for the
 * detail and audit, or ErxActivity for editing and renewal. Answers are registered before the
 * screen that requests them starts, and results are read back through sent, crm.last and
 * resultData.
 */
package com.sytenia.crm.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.sytenia.comm.util.DateUtil;
import com.sytenia.crm.doctor.message.NotificationActivity;
import com.sytenia.crm.doctor.prescription.CheckPrescriptionListActivity;
import com.sytenia.crm.doctor.prescription.ContinuationListActivity;
import com.sytenia.crm.doctor.prescription.ErxActivity;
import com.sytenia.crm.doctor.prescription.PrescriptionListActivity;
import com.sytenia.crm.doctor.prescription.RecommendListActivity;
import com.sytenia.crm.doctor.prescription.RecommendPrescriptionListActivity;
import com.sytenia.crm.doctor.prescription.ScanExrActivity;
import com.sytenia.service.CrmPrefs;

import cn.org.bjca.sdk.core.kit.SignetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45–J50: the prescription lists, the detail, the certificate and stamp, the pharmacist's audit, renewal, the recommendation lists. */
public class PrescriptionListJobsTest extends PrescriptionTestBase {

    /**
     * Creation time in epoch milliseconds. The detail's expected text is built with
     * DateUtil.formatChineseDate, so the test follows whatever that formatter prints.
     */
    static final long CREATED = 1714615200000L;

    /** Two rows as prescriptionListNew, continuationListNew and the recommendation lists send them. */
    static final String ROWS = "[{\"id\":31,\"chargesListId\":501,\"name\":\"王五\",\"sex\":1,\"prescriptionTimeName\":\"2024-05-01 10:00\","
            + "\"createTimeStr\":\"2024-04-01\",\"prescriptionStatus\":2,\"prescriptionStatusName\":\"审核不通过\",\"preliminary\":\"上呼吸道感染\","
            + "\"prescriptionList\":[" + DRUG_A + "]},"
            + "{\"id\":32,\"chargesListId\":502,\"name\":\"李四\",\"sex\":2,\"prescriptionTimeName\":\"2024-05-02 11:00\",\"createTimeStr\":\"2024-04-02\","
            + "\"prescriptionStatus\":3,\"prescriptionStatusName\":\"待审核\",\"prescriptionOrderStatusName\":\"患者已购买\",\"preliminary\":\"咳嗽\","
            + "\"prescriptionList\":[" + DRUG_B + "]}]";

    /**
     * Builds a prescriptionOrderDetails answer for 李四's prescription with the given status. more
     * is spliced in raw just before the closing brace, so it must be empty or start with a comma.
     */
    static String detail(int status, String more) {
        return "{\"name\":\"李四\",\"age\":45,\"sex\":2,\"doctorName\":\"赵医生\",\"department\":\"内科\",\"prescriptionTypeName\":\"普通处方\","
                + "\"prescriptionStatus\":" + status + ",\"prescriptionOrderId\":\"RX32\",\"createTime\":" + CREATED + ",\"preliminary\":\"咳嗽\","
                + "\"prescriptionList\":[" + DRUG_B + "]" + more + "}";
    }

    @Test
    public void j45j46MyPrescriptionsFromMineAndTheirDetail() {
        // Answered before mine() starts, so the tab shows the approved-filing entries and the
        // certificate state.
        crm.answer("myInfo", myInfo(3, 0));
        crm.answer("prescriptionListNew", ROWS);
        crm.answer("prescriptionOrderDetails", detail(5, ",\"prescriptionOrderStatus\":2,\"auditPharmacistName\":\"钱药师\","
                + "\"reviewPharmacistName\":\"孙药师\",\"ywqDoctorSignedStampPic\":\"" + STAMP + "\",\"ywqPharmacistSignedStampPic\":\"" + STAMP
                + "\",\"ywqReviewSignedStampPic\":\"" + STAMP + "\""));
        Activity main = mine().get();
        assertTrue(texts(main), texts(main).contains("电子处方签名认证 | 未下载证书 | 问诊列表 | 处方列表"));
        PrescriptionListActivity list = fromMine(main, R.id.cflb);
        // The list requests page 1 with 10 rows.
        assertEquals("1|10", sent("prescriptionListNew", "pageNo", "pageSize"));
        // The list prints amounts and doses without decimals (2, 1粒), unlike the editor's 1.0粒.
        // The rejected row offers 编辑.
        assertTrue(texts(list), texts(list).contains("王五 | 男 | 2024-05-01 10:00 | 审核不通过 | 临床诊断： | 上呼吸道感染 | 阿莫西林胶囊 | 2 | 口服，每次1粒，一日三次 | 编辑 | 查看"));
        // Row 32 shows its prescriptionOrderStatusName instead of the status name, and it has no
        // edit button.
        assertTrue(texts(list), texts(list).contains("李四 | 女 | 2024-05-02 11:00 | 患者已购买 | 临床诊断： | 咳嗽 | 止咳糖浆 | 1 | 口服，每次10ml，一日两次 | 查看"));

        ScanExrActivity scan = start(opened(list, row(list, "李四").findViewById(R.id.scan), ScanExrActivity.class));
        assertEquals("32", crm.last("prescriptionOrderDetails").params.get("id"));
        assertTrue(texts(scan), texts(scan).contains("电子处方 | 处方笺 | 普通处方 | 编号： | RX32 | 患者已购买 | 开具时间： | "
                + DateUtil.formatChineseDate(CREATED) + " | 姓名： | 李四 | 性别： | 女 | 年龄： | 45 | 临床诊断：咳嗽 | Rp | 止咳糖浆 | 100ml |  x1 | 用法：口服，每次10.0ml，一日两次"));
        assertTrue(texts(scan), texts(scan).contains("科室： | 内科 | 医师： | 赵医生 | 审核药师： | 钱药师 | 复核药师： | 孙药师 | 处方已审核"));
        // All three stamp images are filled, because the answer supplies all three stamp pictures.
        for (int stamp : new int[]{R.id.sign, R.id.sign2, R.id.sign3}) {
            assertNotNull(((ImageView) scan.findViewById(stamp)).getDrawable());
        }
        // At status 5 the detail shows neither the audit panel nor an OK button.
        assertFalse(shown(scan.findViewById(R.id.sh)));
        assertFalse(shown(scan.findViewById(R.id.ok)));
    }

    @Test
    public void j47CertificateAndStampFromMineAndTheNotices() {
        ActivityController<MainActivity> controller = mine();
        Activity main = controller.get();
        // myInfo not answered: filing not known to be approved
        click(main, main.findViewById(R.id.grrz).findViewById(R.id.sr));
        assertEquals("互联网医院备案审核通过之后才可以设置个人认证（处方签名）功能", toast());
        Intent none = shadowOf(main).getNextStartedActivity();
        // The check also passes when nothing was started at all.
        assertFalse(none != null && none.getComponent() != null && SignetActivity.class.getName().equals(none.getComponent().getClassName()));

        crm.answer("myInfo", myInfo(3, 0));
        // pause and resume make the tab fetch myInfo again. After that, the client id is stored
        // under YWQ_CLIENT_ID.
        controller.pause().resume();
        settle();
        assertEquals("c-9", CrmPrefs.readString(main, "YWQ_CLIENT_ID"));
        click(main, main.findViewById(R.id.grrz).findViewById(R.id.sr));
        Activity signet = signet(main);
        assertTrue(texts(signet), texts(signet).contains("下载证书到本机，用于处方签名"));
        downloadCertificate(signet, "135790");
        // Another resume after the download switches the entry's label to 证书已下载.
        controller.pause().resume();
        settle();
        assertTrue(texts(main), texts(main).contains("电子处方签名认证 | 证书已下载"));

        // the message box's notices: type 1 shows the certificate, type 9 a prescription
        crm.answer("messageChildList", "[{\"id\":1,\"content\":\"请下载证书\",\"time\":\"05-01\",\"childType\":1,\"messageBoxParam\":{}},"
                + "{\"id\":2,\"content\":\"处方已购买\",\"time\":\"05-02\",\"childType\":9,\"messageBoxParam\":{\"prescriptionId\":\"32\"}}]");
        crm.answer("prescriptionOrderDetails", detail(5, ""));
        NotificationActivity notices = start(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("type", 1));
        // A childType 1 notice opens the signing screen, which now reports the certificate and the
        // stamp as set.
        click(notices, rowWith(notices, "请下载证书"));
        assertTrue(texts(signet = signet(notices)), texts(signet).contains("证书已下载，签章已设置"));
        // A childType 9 notice opens the detail for the prescriptionId in its messageBoxParam.
        ScanExrActivity scan = start(opened(notices, rowWith(notices, "处方已购买"), ScanExrActivity.class));
        assertEquals("32", crm.last("prescriptionOrderDetails").params.get("id"));
        assertTrue(texts(scan), texts(scan).contains("临床诊断：咳嗽"));
    }

    @Test
    public void j48PharmacistOfType5AuditsFromTheCheckList() throws Exception {
        // crmType 5 makes R.id.cflb open the pharmacist's check list, backed by
        // reviewPrescriptionListNew. There the diagnosis and drugs are nested under
        // diagnosticAdvice.
        crmType(5);
        crm.answer("myInfo", myInfo(3, 0));
        crm.answer("reviewPrescriptionListNew", "[{\"id\":41,\"name\":\"王五\",\"sex\":1,\"prescriptionTimeValue\":\"2024-05-03\",\"prescriptionStatus\":1,"
                + "\"prescriptionStatusName\":\"待审核\",\"diagnosticAdvice\":{\"preliminary\":\"上呼吸道感染\",\"prescriptionList\":[" + DRUG_A + "]}},"
                + "{\"id\":42,\"name\":\"李四\",\"sex\":2,\"prescriptionTimeValue\":\"2024-05-04\",\"prescriptionStatus\":5,"
                + "\"prescriptionStatusName\":\"审核通过\",\"diagnosticAdvice\":{\"preliminary\":\"咳嗽\",\"prescriptionList\":[" + DRUG_B + "]}}]");
        crm.answer("prescriptionOrderDetails", detail(1, ""));
        crm.answer("prescriptionAuditNew", "{\"prescriptionId\":41,\"uniqueId\":\"u-41\",\"clientId\":\"c-9\"}");
        Activity main = mine().get();
        CheckPrescriptionListActivity list = fromMine(main, R.id.cflb);
        assertEquals("1|10", sent("reviewPrescriptionListNew", "pageNo", "pageSize"));
        assertTrue(texts(list), texts(list).contains("王五 | 男 | 2024-05-03 | 待审核 | 临床诊断： | 上呼吸道感染 | 阿莫西林胶囊 | 2 | 口服，每次1粒，一日三次 | 审核 | 查看"));
        assertTrue(texts(list), texts(list).contains("李四 | 女 | 2024-05-04 | 审核通过 | 临床诊断： | 咳嗽 | 止咳糖浆 | 1 | 口服，每次10ml，一日两次 | 查看"));

        // Only the status 1 row offers 审核, and it opens the detail for prescription 41.
        ScanExrActivity scan = start(opened(list, row(list, "王五").findViewById(R.id.shenhe1), ScanExrActivity.class));
        assertEquals("41", crm.last("prescriptionOrderDetails").params.get("id"));
        assertTrue(shown(scan.findViewById(R.id.sh)));
        certificate(scan);
        click(scan, R.id.shenhe);
        // Approving from the check list sends status 5, where the editor's approval in the other
        // test sends 1.
        assertEquals("41|5|", sent("prescriptionAuditNew", "prescriptionId", "prescriptionStatus", "remarks"));
        sign(scan);
        // name and inquiringID come from the detail answer and the audited id (41), not from the
        // list row.
        assertEquals("8|李四|41|赵医生|内科|41", fields(resultData(scan), "type", "name", "inquiringID", "doctorName", "department", "prescriptionId"));

        // 王五's row, bound again to a prescription without drugs, shows only that one's
        crm.answer("reviewPrescriptionListNew", "[{\"id\":43,\"name\":\"赵六\",\"sex\":1,\"prescriptionTimeValue\":\"2024-05-05\",\"prescriptionStatus\":5,"
                + "\"prescriptionStatusName\":\"审核通过\",\"diagnosticAdvice\":{\"preliminary\":\"头痛\",\"prescriptionList\":[]}}]");
        // After refresh the reused row must drop the drug lines of its previous binding.
        list.refresh();
        settle();
        assertTrue(texts(list), texts(list).contains("赵六 | 男 | 2024-05-05 | 审核通过 | 临床诊断： | 头痛 | 查看"));
        start(opened(list, row(list, "赵六").findViewById(R.id.scan), ScanExrActivity.class));
        assertEquals("43", crm.last("prescriptionOrderDetails").params.get("id"));
    }

    @Test
    public void j48RejectNeedsAReasonAndACertificate() {
        crmType(3);
        filed(3);
        crm.answer("prescriptionListNew", ROWS);
        crm.answer("prescriptionOrderDetails", detail(3, ""));
        PrescriptionListActivity list = start(PrescriptionListActivity.class);
        // The status 2 row hides the audit button, while the status 3 row shows it.
        assertFalse(shown(row(list, "王五").findViewById(R.id.shenhe1)));
        ScanExrActivity scan = start(opened(list, row(list, "李四").findViewById(R.id.shenhe1), ScanExrActivity.class));
        assertTrue(shown(scan.findViewById(R.id.sh)));

        click(scan, R.id.shenhec);
        Dialog reason = ShadowDialog.getLatestDialog();
        // An empty reason keeps the dialog open and shows the red tip instead of sending.
        reason.findViewById(R.id.ok_btn).performClick();
        assertTrue(shown(reason.findViewById(R.id.redTips)));
        assertEquals("审核不通过的原因不能为空", ((android.widget.TextView) reason.findViewById(R.id.redTips)).getText().toString());
        ((EditText) reason.findViewById(R.id.content)).setText("剂量过大");
        reason.findViewById(R.id.ok_btn).performClick();
        settle();
        // With a reason but no certificate, the screen toasts, shows the no-certificate alert and
        // sends no audit.
        assertEquals("证书为空！", toast());
        assertEquals("您还未下载证书，不能开具电子处方。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(crm.last("prescriptionAuditNew"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        downloadCertificate(signet(scan), "135790");
        // Once a certificate is installed, the rejection sends status 2 with the reason and closes
        // the detail, with no signing step checked.
        crm.answer("prescriptionAuditNew", "\"\"");
        click(scan, R.id.shenhec);
        reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.content)).setText("剂量过大");
        reason.findViewById(R.id.ok_btn).performClick();
        settle();
        assertEquals("32|2|剂量过大", sent("prescriptionAuditNew", "prescriptionId", "prescriptionStatus", "remarks"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void j49RenewAPrescriptionOfTheChat() throws Exception {
        filed(3);
        crm.answer("continuationListNew", ROWS);
        // A failed answer with an empty message falls back to the 续方失败 toast and opens nothing.
        crm.answer("againContinuation", false, "", "null");
        // opened as the chat's ContinuationAction opens it
        ContinuationListActivity list = start(new Intent(RuntimeEnvironment.getApplication(), ContinuationListActivity.class)
                .putExtra("patientId", 5).putExtra("inquiringId", 601));
        // The list asks for the chat's patient and inquiry, page 1 of 10.
        assertEquals("5|601|1|10", sent("continuationListNew", "patientId", "chargesListId", "pageNo", "pageSize"));
        // The date column here shows createTimeStr rather than prescriptionTimeName.
        assertTrue(texts(list), texts(list).contains("王五 | 男 | 2024-04-01 | 审核不通过 | 临床诊断： | 上呼吸道感染 | 阿莫西林胶囊 | 2 | 口服，每次1粒，一日三次 | 续方"));
        assertTrue(texts(list), texts(list).contains("李四 | 女 | 2024-04-02 | 待审核 | 临床诊断： | 咳嗽 | 止咳糖浆"));
        click(list, row(list, "王五").findViewById(R.id.xufang));
        assertEquals("续方失败", toast());
        assertNull(shadowOf(list).getNextStartedActivity());

        crm.answer("againContinuation", "\"\"");
        crm.answer("continuationPrescriptionDetailsNew", "{" + PATIENT + ",\"prescriptionStatus\":0,\"preliminary\":\"咳嗽\",\"prescriptionList\":[" + DRUG_B + "]}");
        crm.answer("submitDiagnosticAdviceNew", "{\"prescriptionId\":78,\"uniqueId\":\"u-78\",\"clientId\":\"c-9\"}");
        click(list, row(list, "李四").findViewById(R.id.xufang));
        assertEquals("601", crm.last("againContinuation").params.get("chargesListId"));
        // peek keeps the intent queued so next(list) can start the editor from it.
        Intent renew = shadowOf(list).peekNextStartedActivityForResult().intent;
        ErxActivity erx = next(list);
        // The editor is seeded from the old prescription 32 under the current inquiry 601.
        assertEquals("601|32", sent("continuationPrescriptionDetailsNew", "newChargesListId", "oldPrescriptionId"));
        assertEquals("咳嗽", text(erx, R.id.preliminary));
        certificate(erx);
        click(erx, R.id.ok);
        assertEquals("601|咳嗽", sent("submitDiagnosticAdviceNew", "chargesListId", "preliminary"));
        sign(erx);
        // The list hands the editor's card on as its own result: type 8, inquiry 601 and the new
        // prescription 78 from the submit answer.
        returned(list, renew, erx);
        assertEquals("8|601|78", fields(resultData(list), "type", "inquiringID", "prescriptionId"));

        // 王五's row, bound again to a prescription without drugs, renews that one
        crm.answer("continuationListNew", "[{\"id\":33,\"name\":\"赵六\",\"sex\":1,\"createTimeStr\":\"2024-04-03\",\"prescriptionStatusName\":\"已过期\","
                + "\"preliminary\":\"头痛\",\"prescriptionList\":[]}]");
        list.refresh();
        settle();
        assertTrue(texts(list), texts(list).contains("赵六 | 男 | 2024-04-03 | 已过期 | 临床诊断： | 头痛 | 续方"));
        click(list, row(list, "赵六").findViewById(R.id.xufang));
        // The started renewal carries the rebound row's id, 33, not the earlier row's.
        assertEquals(33, shadowOf(list).getNextStartedActivity().getIntExtra("prescriptionId", 0));
    }

    @Test
    public void j50RecommendationListsFromMine() {
        // myInfo(2, 1) shows the recommendation entries: R.id.cflb opens the history and
        // R.id.shyylb the review list.
        crm.answer("myInfo", myInfo(2, 1));
        crm.answer("recommendListNew", ROWS);
        // Renaming 王五 to 周八 in the review rows tells the two lists apart.
        crm.answer("reviewRecommendListNew", ROWS.replace("王五", "周八"));
        crm.answer("prescriptionOrderDetails", detail(0, ""));
        Activity main = mine().get();
        assertTrue(texts(main), texts(main).contains("问诊列表 | 历史推荐 | 审核用药列表"));

        RecommendPrescriptionListActivity history = fromMine(main, R.id.cflb);
        assertEquals("1|10", sent("recommendListNew", "pageNo", "pageSize"));
        assertTrue(texts(history), texts(history).contains("历史推荐"));
        assertTrue(texts(history), texts(history).contains("王五 | 男 | 2024-05-01 10:00 | 审核不通过 | 临床诊断： | 上呼吸道感染 | 阿莫西林胶囊 | 2 | 口服，每次1粒，一日三次 | 编辑 | 查看"));
        ScanExrActivity scan = start(opened(history, row(history, "李四").findViewById(R.id.scan), ScanExrActivity.class));
        assertEquals("32", crm.last("prescriptionOrderDetails").params.get("id"));
        // The detail of a recommendation uses the recommendation titles.
        assertTrue(texts(scan), texts(scan).contains("推荐用药详情 | 用药建议"));

        RecommendListActivity review = fromMine(main, R.id.shyylb);
        assertEquals("1|10", sent("reviewRecommendListNew", "pageNo", "pageSize"));
        assertTrue(texts(review), texts(review).contains("审核用药列表"));
        assertTrue(texts(review), texts(review).contains("周八 | 男"));
        start(opened(review, row(review, "周八").findViewById(R.id.scan), ScanExrActivity.class));
        // 周八 is the renamed first row of ROWS, so its detail requests id 31.
        assertEquals("31", crm.last("prescriptionOrderDetails").params.get("id"));
    }
}
