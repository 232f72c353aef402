package com.sytenia.crm.doctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.comm.wedgit.SwipeView;
import com.sytenia.crm.doctor.inquiry.ClinicalDiagnosisActivity;
import com.sytenia.crm.doctor.mypharmacy.ModifierDrugActivity;
import com.sytenia.crm.doctor.mypharmacy.SelectorDrugActivity;
import com.sytenia.crm.doctor.prescription.ErxActivity;
import com.sytenia.crm.doctor.prescription.PrescriptionListActivity;
import com.sytenia.crm.doctor.prescription.ScanExrActivity;
import com.sytenia.service.LoginSession;

import cn.org.bjca.sdk.core.kit.SignetActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42–J46: write, sign and submit a prescription or recommendation, save it as common, fix a rejected one, the lists and the detail. */
public class PrescriptionJobsTest extends AppTestBase {

    static final String DRUG_A = "{\"itemId\":11,\"skuId\":101,\"name\":\"阿莫西林胶囊\",\"specification\":\"0.25g*24粒\",\"amount\":2,"
            + "\"productUnit\":\"盒\",\"instructions\":\"口服\",\"number\":1,\"unit\":\"粒\",\"usage\":\"一日三次\"}";
    static final String DRUG_B = "{\"itemId\":12,\"skuId\":102,\"name\":\"止咳糖浆\",\"specification\":\"100ml\",\"amount\":1,"
            + "\"productUnit\":\"瓶\",\"instructions\":\"口服\",\"number\":10,\"unit\":\"ml\",\"usage\":\"一日两次\"}";
    static final String PATIENT = "\"name\":\"王五\",\"age\":\"30\",\"sex\":1,\"sexName\":\"男\",\"doctorName\":\"赵医生\",\"department\":\"内科\","
            + "\"orderId\":\"ORD9\",\"prescriptionType\":1,\"prescriptionTypeName\":\"普通处方\"";
    static final String STAMP = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    @Before
    public void user() {
        loggedIn("{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2}");
    }

    /** The filing state that HomeFragment and MineFragment keep from the server (3: may prescribe). */
    static void filed(int auditFiveStatus) {
        LoginSession.setSession(3, auditFiveStatus, "", "");
    }

    /** ErxActivity opened as MyPharmacyActivity.openEditor opens it for a new prescription of an inquiry. */
    private ErxActivity newFromInquiry(int inquiringId) {
        return start(new Intent(RuntimeEnvironment.getApplication(), ErxActivity.class)
                .putExtra("id", inquiringId).putExtra("prescriptionId", 0).putExtra("type", "xkf").putExtra("newGenerate", true));
    }

    @Test
    public void j42PrescriptionForAnInquiryIsEditedSignedAndReturned() throws Exception {
        filed(3);
        crm.answer("interrogationDetailsNew", "{" + PATIENT + ",\"prescriptionStatus\":0,\"prescriptionList\":[]}");
        ErxActivity erx = newFromInquiry(501);
        assertEquals("501", crm.last("interrogationDetailsNew").params.get("id"));
        assertTrue(texts(erx), texts(erx).contains("电子处方 | 保存为常用 | 处方笺 | 普通处方 | 编号： | ORD9 | 姓名： | 王五 | 性别： | 男 | 年龄： | 30 | 临床诊断 | Rp | 暂无药品"));

        // the diagnosis from ClinicalDiagnosisActivity, two drugs from SelectorDrugActivity, one changed in ModifierDrugActivity
        Intent diagnosis = opened(erx, R.id.preliminary, ClinicalDiagnosisActivity.class);
        assertEquals("", diagnosis.getStringExtra("tag_params"));
        returned(erx, diagnosis, new Intent().putExtra("tag_params", "上呼吸道感染,咳嗽"));
        returned(erx, opened(erx, R.id.addyao, SelectorDrugActivity.class), new Intent().putExtra("drug", DRUG_A));
        Intent select = opened(erx, R.id.addyao, SelectorDrugActivity.class);
        assertEquals("11", select.getStringExtra("addedIds"));
        returned(erx, select, new Intent().putExtra("drug", DRUG_B));
        Intent modify = opened(drugRow(erx, 1), R.id.modify, erx, ModifierDrugActivity.class);
        assertEquals("止咳糖浆", new JSONObject(modify.getStringExtra("prescription")).getString("name"));
        returned(erx, modify, new Intent().putExtra("drug", DRUG_B.replace("\"amount\":1", "\"amount\":3")));
        assertTrue(texts(erx), texts(erx).contains("上呼吸道感染,咳嗽 | 提示：请核对患者信息与用药 | 请遵医嘱用药 | Rp | 阿莫西林胶囊 | 0.25g*24粒 |  x2 | "
                + "用法：口服，每次1.0粒，一日三次 | 修改 | 删除 | 止咳糖浆 | 100ml |  x3 | 用法：口服，每次10.0ml，一日两次 | 修改 | 删除 | +添加药品 | 提交"));

        // no stamp yet: the no-certificate dialog leads to the BJCA screens, then the submit signs
        click(erx, R.id.ok);
        assertEquals(null, crm.last("submitDiagnosticAdviceNew"));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未下载证书，不能开具电子处方。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        downloadCertificate(next(erx), "135790");

        crm.answer("submitDiagnosticAdviceNew", "{\"prescriptionId\":77,\"uniqueId\":\"u-77\",\"clientId\":\"c-9\"}");
        click(erx, R.id.ok);
        CrmParams sent = new CrmParams(crm.last("submitDiagnosticAdviceNew"));
        assertEquals("501|上呼吸道感染,咳嗽|内科|王五|30|1|1|ORD9", sent.join("chargesListId", "preliminary", "department", "name", "age", "sex", "prescriptionType", "orderId"));
        assertEquals(null, sent.get("id"));
        assertEquals("[阿莫西林胶囊 x2 501, 止咳糖浆 x3 501]", drugs(sent.get("list")));
        Intent sign = shadowOf(erx).peekNextStartedActivityForResult().intent;
        Activity signet = next(erx);
        assertTrue(texts(signet), texts(signet).contains("请输入您凭证的六位签名密码"));
        pin(signet, "135790");
        returned(erx, sign, signet);

        assertTrue(erx.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(erx).getResultCode());
        JSONObject data = new JSONObject(shadowOf(erx).getResultIntent().getStringExtra("data"));
        assertEquals("8|王五|501|赵医生|内科|77", data.getInt("type") + "|" + data.getString("name") + "|" + data.getInt("inquiringID")
                + "|" + data.getString("doctorName") + "|" + data.getString("department") + "|" + data.getInt("prescriptionId"));
        assertNull(crm.last("prescriptionStateRollbackNew"));
    }

    // ---- helpers ----

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertNull(Object o) {
        assertEquals(null, o);
    }

    /** Clicks the view and returns the intent of the screen it started, which must be of the given class. */
    private Intent opened(Activity from, int id, Class<?> cls) {
        return opened(from.findViewById(id), id, from, cls);
    }

    private Intent opened(View scope, int id, Activity from, Class<?> cls) {
        (scope.getId() == id ? scope : scope.findViewById(id)).performClick();
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The result that the started screen gives back, as Android delivers it. */
    private void returned(Activity to, Intent started, Intent data) {
        shadowOf(to).receiveResult(started, Activity.RESULT_OK, data);
        settle();
    }

    private void returned(Activity to, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    static View drugRow(Activity a, int index) {
        return ((ViewGroup) a.findViewById(R.id.prescriptionList)).getChildAt(index);
    }

    /** The BJCA screens of a download: confirm, set the six-digit password, set the stamp. */
    void downloadCertificate(Activity signet, String password) {
        assertTrue(signet instanceof SignetActivity);
        click(signet, 536870915);
        pin(signet, password);
        assertTrue(texts(signet), texts(signet).contains("设置签章"));
        click(signet, 1342177283);
        assertTrue(signet.isFinishing());
    }

    void pin(Activity signet, String password) {
        for (char c : password.toCharArray()) {
            signet.findViewById(536875008 + (c - '0')).performClick();
        }
        settle();
    }

    /** Each drug of a sent list: name, amount and the charge list it was tagged with. */
    static String drugs(String list) throws Exception {
        org.json.JSONArray array = new org.json.JSONArray(list);
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < array.length(); i++) {
            JSONObject d = array.getJSONObject(i);
            sb.append(i > 0 ? ", " : "").append(d.getString("name")).append(" x").append(d.getInt("amount"))
                    .append(d.has("chargesListId") ? " " + d.getInt("chargesListId") : "");
        }
        return sb.append("]").toString();
    }

    static class CrmParams {
        final java.util.Map<String, String> params;

        CrmParams(crmstub.CrmServer.Request r) {
            assertNotNull("not sent", r);
            params = r.params;
        }

        String get(String k) {
            return params.get(k);
        }

        String join(String... keys) {
            StringBuilder sb = new StringBuilder();
            for (String k : keys) {
                sb.append(sb.length() > 0 ? "|" : "").append(params.get(k));
            }
            return sb.toString();
        }
    }
}
