/*
 * Robolectric tests that drive the doctor app's pharmacy screens end to end: browsing the three
 * prescription tabs, creating and editing common prescriptions, finding drugs by category, filter
 * and search, setting dosage, and prescribing from a chat inquiry. Each test first queues canned
 * JSON answers on crm for the calls a screen makes, then clicks or taps and takes the activity
 * that was started with next. Assertions read the pipe-joined visible texts of a screen, the
 * parameters of the last request sent, and the extras of started intents. A finished child
 * screen's result is handed to its parent with back, innermost screen first, so data travels back
 * up the chain the way Android would deliver it.
 */
package com.sytenia.crm.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.NimServer;
import com.sytenia.comm.wedgit.SwipeView;
import com.sytenia.comm.wedgit.WebViewFragment;
import com.sytenia.crm.doctor.mypharmacy.ModifierDrugActivity;
import com.sytenia.crm.doctor.mypharmacy.MyPharmacyActivity;
import com.sytenia.crm.doctor.mypharmacy.PrescriptionDetailActivity;
import com.sytenia.crm.doctor.mypharmacy.SecondPrescriptionSearchDrugActivity;
import com.sytenia.crm.doctor.prescription.ErxActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My pharmacy (issue 11, J51-J56): from Home's "我的药房" tile, or from the chat's prescribe action. */
@Config(qualifiers = "w480dp-h1600dp")
public class PharmacyJobsTest extends AppTestBase {
    /**
     * Logged-in doctor; userId, token and userName reappear as parameters on every list request
     * checked in j51.
     */
    static final String USER = "{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2}";
    /**
     * Drug A is in stock (skuStock 50) with itemId 501; its amount 2, frequency 3 and days 8 are
     * the values the dosage editor must keep rather than replace with server defaults.
     */
    static final String DRUG_A = "{\"name\":\"阿莫西林胶囊\",\"specification\":\"0.25g*24粒\",\"amount\":2,\"productUnit\":\"盒\",\"frequency\":3,\"instructions\":\"一日三次\",\"number\":1,\"unit\":\"粒\",\"usage\":\"口服\",\"days\":8,\"itemId\":501,\"skuId\":601,\"skuStock\":50,\"statusUp\":true}";
    static final String DRUG_B = "{\"name\":\"布洛芬缓释胶囊\",\"specification\":\"0.3g*20粒\",\"amount\":1,\"productUnit\":\"盒\",\"frequency\":2,\"instructions\":\"一日两次\",\"number\":1,\"unit\":\"粒\",\"usage\":\"口服\",\"days\":10,\"itemId\":502,\"skuId\":602,\"skuStock\":30,\"statusUp\":true}";
    /**
     * Drug C's skuStock of 9 and its use in both the common and library lists let one drug appear
     * under several tabs.
     */
    static final String DRUG_C = "{\"name\":\"维生素C片\",\"specification\":\"0.1g*100片\",\"amount\":1,\"productUnit\":\"瓶\",\"frequency\":1,\"instructions\":\"一日一次\",\"number\":1,\"unit\":\"片\",\"usage\":\"口服\",\"days\":100,\"itemId\":503,\"skuId\":603,\"skuStock\":9,\"statusUp\":true}";
    /**
     * Template 11 holds three drugs so the list row has to cut off after two with "..."; template
     * 12 holds one drug.
     */
    static final String COMMON = "[{\"id\":11,\"clinicalDiagnosis\":\"上呼吸道感染\",\"details\":[" + DRUG_A + "," + DRUG_B + "," + DRUG_C + "]},"
            + "{\"id\":12,\"clinicalDiagnosis\":\"头痛\",\"details\":[" + DRUG_B + "]}]";
    /**
     * doctorAddFlag 0 makes a library row offer "加入常用处方"; 1 marks it as already added, and tapping
     * it then sends nothing.
     */
    static final String LIBRARY = "[{\"id\":21,\"clinicalDiagnosis\":\"高血压\",\"doctorAddFlag\":0,\"details\":[" + DRUG_C + "]},"
            + "{\"id\":22,\"clinicalDiagnosis\":\"糖尿病\",\"doctorAddFlag\":1,\"details\":[" + DRUG_A + "]}]";
    static final String HISTORY = "[{\"id\":31,\"clinicalDiagnosis\":\"胃炎\",\"details\":[" + DRUG_A + "]},"
            + "{\"id\":32,\"clinicalDiagnosis\":\"咽炎\",\"details\":[" + DRUG_B + "]}]";
    static final String CATEGORIES = "[{\"id\":1,\"name\":\"抗感染\",\"explainStr\":\"抗生素\",\"setTop\":1},{\"id\":2,\"name\":\"解热镇痛\",\"explainStr\":\"止痛\",\"setTop\":0}]";
    /**
     * Four products covering the row states: already added and self-operated (added 1), out of
     * stock (quantity 0), listed with an approval number that becomes drugCode, and delisted
     * (statusUp false).
     */
    static final String PRODUCTS = "[{\"id\":501,\"skuId\":601,\"quantity\":50,\"selfMerchant\":true,\"productName\":\"阿莫西林胶囊\",\"norms\":\"0.25g*24粒\",\"manufacturer\":\"甲药厂\",\"price\":12.5,\"added\":1},"
            + "{\"id\":504,\"skuId\":604,\"quantity\":0,\"productName\":\"头孢克肟片\",\"norms\":\"0.1g*6片\",\"manufacturer\":\"乙药厂\",\"price\":30,\"added\":0},"
            + "{\"id\":505,\"skuId\":605,\"quantity\":120,\"productName\":\"罗红霉素胶囊\",\"norms\":\"150mg*12粒\",\"manufacturer\":\"丙药厂\",\"price\":18,\"unit\":\"盒\",\"skuStock\":120,\"statusUp\":true,\"approvalNum\":\"国药准字H1\",\"added\":0},"
            + "{\"id\":506,\"skuId\":606,\"quantity\":8,\"productName\":\"红霉素软膏\",\"norms\":\"10g\",\"manufacturer\":\"丁药厂\",\"price\":5,\"unit\":\"支\",\"skuStock\":8,\"statusUp\":false,\"added\":0}]";
    /**
     * Dosage settings from the server: the factor of each frequency choice and dosageSpecNumber
     * feed the days calculation in j56, while quantity 2, 一日两次, 口服 and duration 5 are the defaults
     * a newly chosen drug gets.
     */
    static final String DOSAGE = "{\"quantity\":2,\"quantityUnit\":\"盒\",\"dosageType\":2,\"dosageTypeName\":\"一日两次\",\"dosageNumber\":1,\"dosageUnit\":\"粒\","
            + "\"dosageTypeNameList\":[{\"key\":1,\"value\":\"一日一次\",\"factor\":1},{\"key\":2,\"value\":\"一日两次\",\"factor\":2},{\"key\":3,\"value\":\"一日三次\",\"factor\":3}],"
            + "\"usageTypeName\":\"口服\",\"usageTypeNameList\":[{\"key\":1,\"value\":\"口服\"},{\"key\":2,\"value\":\"外用\"}],\"duration\":5,\"durationUnit\":\"天\",\"dosageSpecNumber\":24}";

    /** Logs in (Home's status call makes the doctor one who may prescribe when auditFive is 3) and taps Home's "我的药房". */
    private MyPharmacyActivity pharmacy(String count, String common) {
        // auditFive 3 lets the doctor prescribe, so the pharmacy shows prescription wording rather
        // than recommendation wording.
        home(3);
        // The count decides the opening tab: "2" opens my common tab (page 0), "0" opens the
        // library tab (page 1), as j53 shows.
        crm.answer("getUserPrescriptionCount", count);
        crm.answer("getUserPrescription", common);
        crm.answer("getSystemPrescription", LIBRARY);
        crm.answer("historicalPrescription", HISTORY);
        Activity main = start(MainActivity.class);
        click(main, R.id.wdyf);
        // The tile click starts MyPharmacyActivity, so the answers above must be queued before the
        // click, while it loads its tabs.
        return next(main);
    }

    private void home(int auditFive) {
        loggedIn(USER);
        crm.answer("checkStatusNew", "{\"auditThreeStatus\":3,\"auditFiveStatus\":" + auditFive + ",\"isAgreeProtocol\":true,\"messageList\":[]}");
    }

    /** The common prescription 11 opened from my common tab, then its "编辑": the editor with drugs A and B. */
    private Activity editCommon(MyPharmacyActivity pharmacy) {
        // The detail returns only drugs A and B, so the editor holds two drugs and its addedIds
        // becomes "501,502".
        crm.answer("getPrescriptionById", "{\"id\":11,\"clinicalDiagnosis\":\"上呼吸道感染\",\"details\":[" + DRUG_A + "," + DRUG_B + "]}");
        tap(pharmacy, "上呼吸道感染", R.id.rl_item);
        Activity detail = next(pharmacy);
        click(detail, R.id.right_btn);
        return next(detail);
    }

    @Test
    public void j51BrowseMyPharmacy() {
        MyPharmacyActivity pharmacy = pharmacy("\"2\"", COMMON);
        // With a non-zero count the common tab is current.
        assertEquals(0, pharmacy.getCurrentPage());
        String shown = texts(pharmacy);
        // Each list row shows the diagnosis, a drug count, at most two drug lines with name,
        // specification and amount, then "..." when more remain, followed by its buttons.
        assertTrue(shown, shown.startsWith("返回 | 我的药房 | 我的常用处方 | 科室处方库 | 历史处方 | "
                + "临床诊断： | 上呼吸道感染 | 共3种药品 | 阿莫西林胶囊 0.25g*24粒    x2盒 | 布洛芬缓释胶囊 0.3g*20粒    x1盒 | ... | 删除 | "
                + "临床诊断： | 头痛 | 共1种药品 | 布洛芬缓释胶囊 0.3g*20粒    x1盒 | 删除 | +新建常用处方 | "
                + "临床诊断： | 高血压 | 共1种药品 | 维生素C片 0.1g*100片    x1瓶 | 加入常用处方 | 删除 | "
                + "临床诊断： | 糖尿病 | 共1种药品 | 阿莫西林胶囊 0.25g*24粒    x2盒 | 已添加常用处方 | 删除 | "
                + "临床诊断： | 胃炎 | "));
        assertTrue(shown, shown.contains("咽炎 | 共1种药品 | 布洛芬缓释胶囊 0.3g*20粒    x1盒 | 删除 | "));
        // Opened from Home there is no new-prescription button; it only appears when opened from a
        // chat.
        assertFalse(shown, shown.contains("新开方"));
        for (String name : new String[]{"getUserPrescription", "getSystemPrescription", "historicalPrescription"}) {
            // Every tab loads page 1 with 10 rows plus the user's id, name and token.
            assertEquals(name, "{pageNo=1, pageSize=10, userName=13800000000, userId=7, token=t-7}", crm.last(name).params.toString());
        }

        crm.answer("getPrescriptionById", "{\"id\":12,\"clinicalDiagnosis\":\"头痛\",\"details\":[" + DRUG_B + "]}");
        tap(pharmacy, "头痛", R.id.rl_item);
        PrescriptionDetailActivity detail = next(pharmacy);
        assertEquals(12, detail.getIntent().getIntExtra("id", 0));
        // Opening from the common tab passes type 1 and flag 1; the detail then offers "编辑" in its
        // title bar.
        assertEquals(1, detail.getIntent().getIntExtra("type", 0));
        assertEquals(1, detail.getIntent().getIntExtra("flag", 0));
        assertEquals("12", crm.last("getPrescriptionById").params.get("id"));
        assertEquals("返回 | 查看处方 | 编辑 | 临床诊断： | 头痛 | 布洛芬缓释胶囊 | 0.3g*20粒 | x | 1 | 盒 | 一日两次 | 每次 | 1 | 粒 | 口服 | ", texts(detail));
    }

    @Test
    public void j52NewCommonPrescription() {
        MyPharmacyActivity pharmacy = pharmacy("\"2\"", COMMON);
        tap(pharmacy, "+新建常用处方");
        Activity edit = next(pharmacy);
        // A new editor starts empty, and save checks the diagnosis before it checks the drugs.
        assertEquals("返回 | 我的常用处方 | 临床诊断： | 暂无药品，请添加药品 | 添加药品 | 保存 | ", texts(edit));
        click(edit, R.id.save);
        assertEquals("请输入疾病", toast());

        crm.answer("getCommonDiagnosisList", "[\"急性支气管炎\",\"咽炎\"]");
        click(edit, R.id.et_lczd_content);
        Activity diagnosis = next(edit);
        tap(diagnosis, "急性支气管炎");
        click(diagnosis, R.id.right_btn);
        // The diagnosis screen returns the chosen text through its result, so back must run before
        // the next save can see it.
        back(edit, diagnosis);
        click(edit, R.id.save);
        assertEquals("请添加药品", toast());

        crm.answer("queryCategoryOneLevel", CATEGORIES);
        crm.answer("queryCategoryTwoLevelHasAll", "[{\"id\":101,\"name\":\"全部\"},{\"id\":11,\"name\":\"青霉素类\"}]");
        crm.answer("queryMedicinalsByCategory", PRODUCTS);
        crm.answer("getProductUcSetByProductId", DOSAGE);
        click(edit, R.id.add);
        Activity selector = next(edit);
        tap(selector, "抗感染");
        Activity second = next(selector);
        // Tapping a product row that is not yet added opens the dosage editor directly.
        tap(second, "罗红霉素胶囊  150mg*12粒", R.id.control_view);
        Activity modifier = next(second);
        click(modifier, R.id.save);
        // Results travel back modifier to second, second to selector, selector to editor;
        // reversing the order would hand the editor no drug.
        back(second, modifier);
        back(selector, second);
        back(edit, selector);
        // The new drug shows the server defaults from DOSAGE: x2 盒, 一日两次, 1 粒, 口服.
        assertEquals("返回 | 我的常用处方 | 临床诊断： | 急性支气管炎 | 罗红霉素胶囊 | 150mg*12粒 | x | 2 | 盒 | 一日两次 | 每次 | 1 | 粒 | 口服 | 修改 | 删除 | 添加药品 | 保存 | ", texts(edit));

        crm.answer("saveUserCommonPrescription", "null");
        // Counting loads before saving lets the check below prove that returning to the pharmacy
        // reloads the common list exactly once.
        int loads = crm.received("getUserPrescription").size();
        click(edit, R.id.save);
        Map<String, String> sent = crm.last("saveUserCommonPrescription").params;
        // A new common prescription is sent with prescriptionType -1 and no id.
        assertEquals("-1", sent.get("prescriptionType"));
        assertEquals("急性支气管炎", sent.get("clinicalDiagnosis"));
        // The drug is built from the product: itemId from id 505, skuId 605, drugCode from
        // approvalNum, and days 5 from the server's duration.
        assertEquals("[{\"name\":\"罗红霉素胶囊\",\"specification\":\"150mg*12粒\",\"amount\":2,\"productUnit\":\"盒\",\"frequency\":2,\"instructions\":\"一日两次\",\"number\":1,"
                + "\"unit\":\"粒\",\"usage\":\"口服\",\"days\":5,\"skuId\":605,\"itemId\":505,\"drugCode\":\"国药准字H1\",\"skuStock\":120,\"statusUp\":true}]", sent.get("detailsJson"));
        back(pharmacy, edit);
        assertEquals(loads + 1, crm.received("getUserPrescription").size());
    }

    @Test
    public void j53ManageCommonList() {
        // Count "0" and an empty common list: the library tab is chosen instead.
        MyPharmacyActivity pharmacy = pharmacy("\"0\"", "[]");
        // no common prescription yet: the library tab is shown; the common tab shows its no-data text
        assertEquals(1, pharmacy.getCurrentPage());
        assertTrue(texts(pharmacy), texts(pharmacy).contains("| 暂无常用处方，赶紧去设置吧 | +新建常用处方 | "));
        assertTrue(texts(pharmacy), texts(pharmacy).contains("| 临床诊断： | 高血压 | 共1种药品 | 维生素C片 0.1g*100片    x1瓶 | 加入常用处方 | "));

        crm.answer("addToDoctorCommonPrescription", "null");
        // After adding, the pharmacy reloads the common list, so the reply is queued before the
        // tap.
        crm.answer("getUserPrescription", COMMON);
        tap(pharmacy, "高血压", R.id.btn_add);
        // The library template's id 21 is sent, and the pager switches to the common tab.
        assertEquals("21", crm.last("addToDoctorCommonPrescription").params.get("id"));
        assertEquals(0, pharmacy.getCurrentPage());
        assertTrue(texts(pharmacy), texts(pharmacy).contains("临床诊断： | 头痛 | "));
        // one already added is not sent again
        tap(pharmacy, "糖尿病", R.id.btn_add);
        // 糖尿病 has doctorAddFlag 1, so the count of add requests stays at one.
        assertEquals(1, crm.received("addToDoctorCommonPrescription").size());

        crm.answer("removeByCommonPrescriptionId", "null");
        ((SwipeView) row(pharmacy, "头痛")).open();
        tap(pharmacy, "头痛", R.id.delete);
        assertEquals("12", crm.last("removeByCommonPrescriptionId").params.get("id"));

        crm.answer("getPrescriptionById", "{\"id\":21,\"clinicalDiagnosis\":\"高血压\",\"details\":[" + DRUG_C + "]}");
        tap(pharmacy, "高血压", R.id.rl_item);
        Activity detail = next(pharmacy);
        // A library detail has no "编辑" button but has its own add button.
        assertEquals("返回 | 查看处方 | 临床诊断： | 高血压 | 维生素C片 | 0.1g*100片 | x | 1 | 瓶 | 一日一次 | 每次 | 1 | 片 | 口服 | 加入常用处方 | ", texts(detail));
        click(detail, R.id.btn_add2common_prescription);
        assertEquals(2, crm.received("addToDoctorCommonPrescription").size());
        // Adding from the detail sends the request and finishes the detail.
        assertTrue(detail.isFinishing());

        crm.answer("historicalPrescriptionDetails", "{\"id\":31,\"clinicalDiagnosis\":\"胃炎\",\"details\":[" + DRUG_A + "]}");
        tap(pharmacy, "胃炎", R.id.rl_item);
        detail = next(pharmacy);
        // History rows load their detail through a different request than common and library rows
        // do.
        assertEquals("31", crm.last("historicalPrescriptionDetails").params.get("id"));
        assertEquals("返回 | 查看处方 | 临床诊断： | 胃炎 | 阿莫西林胶囊 | 0.25g*24粒 | x | 2 | 盒 | 一日三次 | 每次 | 1 | 粒 | 口服 | ", texts(detail));

        // edit a common one from its detail: drop a drug and save
        Activity edit = editCommon(pharmacy);
        // Deleting drug B in the editor leaves only drug A.
        tap(edit, "布洛芬缓释胶囊", R.id.delete);
        crm.answer("updateUserCommonPrescription", "null");
        click(edit, R.id.save);
        Map<String, String> sent = crm.last("updateUserCommonPrescription").params;
        assertEquals("11", sent.get("id"));
        assertEquals("上呼吸道感染", sent.get("clinicalDiagnosis"));
        // The remaining drug is sent back in exactly its original JSON, with fields in the same
        // order.
        assertEquals("[" + DRUG_A + "]", sent.get("detailsJson"));
        // Updating an existing common prescription sends its id 11 and closes the editor.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void j54FindAndChooseDrug() {
        MyPharmacyActivity pharmacy = pharmacy("\"2\"", COMMON);
        Activity edit = editCommon(pharmacy);
        crm.answer("queryCategoryOneLevel", CATEGORIES);
        crm.answer("queryCategoryTwoLevelHasAll", "[{\"id\":101,\"name\":\"全部\"},{\"id\":11,\"name\":\"青霉素类\"}]");
        crm.answer("queryTreeCategory", "[{\"id\":1,\"name\":\"抗感染\",\"childCategory\":[{\"id\":101,\"name\":\"全部\"},{\"id\":11,\"name\":\"青霉素类\"}]},"
                + "{\"id\":2,\"name\":\"解热镇痛\",\"childCategory\":[{\"id\":102,\"name\":\"全部\"},{\"id\":21,\"name\":\"布洛芬类\"}]}]");
        crm.answer("queryMedicinalsByCategory", PRODUCTS);
        click(edit, R.id.add);
        Activity selector = next(edit);
        // The editor passes the itemIds of its drugs so the selector can mark them as already
        // added.
        assertEquals("501,502", selector.getIntent().getStringExtra("addedIds"));
        assertEquals("返回 | 选择药品 | 搜索药品名称 | 抗感染 | 抗生素 | 解热镇痛 | 止痛 | ", texts(selector));

        tap(selector, "抗感染");
        Activity second = next(selector);
        // Tapping a top-level category asks for its second level with the category id, then loads
        // products for the first child, the "全部" entry 101.
        assertEquals("1", crm.last("queryCategoryTwoLevelHasAll").params.get("catagoryId"));
        Map<String, String> sent = crm.last("queryMedicinalsByCategory").params;
        assertEquals("101", sent.get("categoryId"));
        assertEquals("501,502", sent.get("addedIds"));
        assertTrue(texts(second), texts(second).startsWith("返回 | 选择药品 | 筛选 | 抗感染 | 全部 | 青霉素类 | "
                + "50 | 自营 | 阿莫西林胶囊  0.25g*24粒 | 0.25g*24粒 | 甲药厂 | ¥ | 12.5 | 说明书 | 移除处方 | "
                + "0 | 头孢克肟片  0.1g*6片 | 0.1g*6片 | 乙药厂 | ¥ | 30.0 | 说明书 | 加入处方 | "
                + "99+ | 罗红霉素胶囊  150mg*12粒 | 150mg*12粒 | 丙药厂 | ¥ | 18.0 | 说明书 | 加入处方 | "));

        // an added drug is marked for removal (and unmarked); one out of stock can't be added
        tap(second, "阿莫西林胶囊  0.25g*24粒", R.id.control_view);
        // Tapping an added row only toggles its button back to "加入处方", with no dosage screen.
        assertEquals("加入处方", ((TextView) row(second, "阿莫西林胶囊  0.25g*24粒").findViewById(R.id.btn_add)).getText().toString());
        drain(second);
        tap(second, "头孢克肟片  0.1g*6片", R.id.control_view);
        // An out-of-stock product (quantity 0) opens nothing.
        assertNull(shadowOf(second).getNextStartedActivity());

        tap(second, "青霉素类");
        assertEquals("11", crm.last("queryMedicinalsByCategory").params.get("categoryId"));
        click(second, R.id.filter);
        assertNotNull(crm.last("queryTreeCategory"));
        // The filter panel lists the tree's top levels and the current second level, with the
        // selected 青霉素类 ticked.
        assertTrue(texts(second), texts(second).endsWith("抗感染 | 解热镇痛 | 全部 | 青霉素类 | ✓ | "));
        tap(second, "解热镇痛");
        crm.answer("queryCategoryTwoLevelHasAll", "[{\"id\":102,\"name\":\"全部\"},{\"id\":21,\"name\":\"布洛芬类\"}]");
        tap(second, "布洛芬类");
        // Choosing a top level in the filter reloads its second level; choosing a second level
        // reloads products with that id.
        assertEquals("2", crm.last("queryCategoryTwoLevelHasAll").params.get("catagoryId"));
        assertEquals("21", crm.last("queryMedicinalsByCategory").params.get("categoryId"));
        assertTrue(texts(second), texts(second).startsWith("返回 | 选择药品 | 筛选 | 解热镇痛 | "));

        // the leaflet shows the drug's page with the row's own add button
        tap(second, "罗红霉素胶囊  150mg*12粒", R.id.desc);
        // The leaflet is a dialog fragment found by its tag; its page is loaded with the row's
        // skuId 605 in the query.
        WebViewFragment leaflet = (WebViewFragment) ((FragmentActivity) second).getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        View page = leaflet.getDialog().getWindow().getDecorView();
        assertEquals("说明书", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("http://m.pharmacy.example/wap/interfaces/getItemDesc.action?itemId=605",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("加入处方", ((TextView) page.findViewById(R.id.btn_add)).getText().toString());
        page.findViewById(R.id.control_view).performClick();
        settle();
        // Adding from the leaflet dismisses it and opens the dosage editor with the row's product
        // JSON as data.
        assertFalse(leaflet.isAdded());
        Activity modifier = next(second);
        assertTrue(modifier instanceof ModifierDrugActivity);
        assertTrue(modifier.getIntent().getStringExtra("data").startsWith("{\"id\":505,\"skuId\":605,"));

        // a search that finds nothing offers the service line, and a tap dials it
        crm.answer("queryMedicinalsByCategory", "[]");
        click(selector, R.id.search);
        Activity search = next(selector);
        search(search, R.id.et_search, "无此药");
        tap(search, "联系客服 400-0000-000");
        // The service-line tap starts a dial intent whose data is a tel URI.
        assertEquals("tel:400-0000-000", shadowOf(search).getNextStartedActivity().getDataString());
    }

    @Test
    public void j54FilterWithNoCategories() {
        loggedIn(USER);
        // Started straight into the second level with category extras, without going through the
        // selector.
        crm.answer("queryCategoryTwoLevelHasAll", "[{\"id\":101,\"name\":\"全部\"}]");
        crm.answer("queryMedicinalsByCategory", PRODUCTS);
        crm.answer("queryTreeCategory", "[]");
        Activity second = start(new Intent(RuntimeEnvironment.getApplication(), SecondPrescriptionSearchDrugActivity.class)
                .putExtra("parent_category_id", 1).putExtra("category_name", "抗感染"));
        click(second, R.id.filter);
        click(second, R.id.filter);
        // With an empty tree each filter tap sends the tree request again, and the screen stays
        // open.
        assertEquals(2, crm.received("queryTreeCategory").size());
        assertFalse(second.isFinishing());
    }

    /** The chat's "开处方" action (here "推荐用药": the doctor may only recommend) opens the pharmacy for the chat's inquiry. */
    private Activity chatPharmacy(boolean checkPassed) {
        // Reset before each chat setup so the chat starts from a fresh message state.
        NimServer.reset();
        // auditFive 2 leaves the doctor able only to recommend, which turns the action into "推荐用药"
        // and the tabs into recommendation tabs.
        home(2);
        start(MainActivity.class);
        Map<String, Object> ext = new HashMap<>();
        ext.put("patientId", 101);
        // inquiringId 301 becomes the inquiry the pharmacy and every later request refer to.
        ext.put("inquiringPatientId", 201);
        ext.put("inquiringId", 301);
        ext.put("status", 2);
        ext.put("adviceWay", 1);
        P2PMessageActivity.start(RuntimeEnvironment.getApplication(), "101", ext);
        // The chat is started by the application context, so its intent is taken from the
        // application's shadow.
        Activity chat = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        if (checkPassed) {
            // An empty-string answer lets the check pass; the three-argument form below answers
            // with a failure and that message.
            crm.answer("isHasPrescription", "\"\"");
        } else {
            crm.answer("isHasPrescription", false, "该问诊单已推荐过用药", "null");
        }
        crm.answer("getUserPrescriptionCount", "\"2\"");
        crm.answer("getUserPrescription", COMMON);
        crm.answer("getSystemPrescription", LIBRARY);
        // Opened from a chat, the history tab loads recommendations instead of historical
        // prescriptions.
        crm.answer("historyRecommendList", HISTORY);
        tap(chat, "推荐用药");
        return chat;
    }

    @Test
    public void j55PrescribeForInquiry() {
        Activity chat = chatPharmacy(true);
        ShadowActivity.IntentForResult opened = shadowOf(chat).peekNextStartedActivityForResult();
        // The chat opens the pharmacy for a result with request code 4029, which later carries the
        // recommendation card back.
        assertEquals(4029, opened.requestCode);
        MyPharmacyActivity pharmacy = next(chat);
        assertEquals(301, pharmacy.getIntent().getIntExtra("inquiringId", 0));
        // The check runs on opening, with the inquiry id sent as chargesListId.
        assertEquals("301", crm.last("isHasPrescription").params.get("chargesListId"));
        assertNotNull(crm.last("historyRecommendList"));
        String shown = texts(pharmacy);
        assertTrue(shown, shown.startsWith("返回 | 我的药房 | 我的常用推荐 | 科室推荐库 | 历史推荐 | 临床诊断： | 上呼吸道感染 | "));
        assertTrue(shown, shown.contains("临床诊断： | 头痛 | 共1种药品 | 布洛芬缓释胶囊 0.3g*20粒    x1盒 | 使用该推荐 | "));
        // The last text is the new-recommendation button, present only in the chat flow.
        assertTrue(shown, shown.endsWith("| 推荐药品 | "));

        // ErxActivity loads what the extras name: the inquiry for a new one, the template for "use"
        click(pharmacy, R.id.btn_new_chufang);
        // A new recommendation loads the inquiry 301 itself.
        start(erx(pharmacy));
        assertEquals("301", crm.last("interrogationDetailsNew").params.get("id"));
        tap(pharmacy, "头痛", R.id.btn_add);
        Intent erx = erx(pharmacy);
        // Using a template passes its JSON as jsondata and sends the inquiry and template ids.
        assertTrue(erx.getStringExtra("jsondata").startsWith("{\"id\":12,\"clinicalDiagnosis\":\"头痛\""));
        start(erx);
        assertEquals("301", crm.last("useCommonPrescription").params.get("chargesListId"));
        assertEquals("12", crm.last("useCommonPrescription").params.get("prescriptionId"));
        tap(pharmacy, "胃炎", R.id.btn_add);
        start(erx(pharmacy));
        // A history row uses its own request, keyed by the recommendation id 31.
        assertEquals("31", crm.last("useHistoryRecommendedMedication").params.get("recommendedId"));

        crm.answer("getPrescriptionById", "{\"id\":21,\"clinicalDiagnosis\":\"高血压\",\"details\":[" + DRUG_C + "]}");
        tap(pharmacy, "高血压", R.id.rl_item);
        Activity detail = next(pharmacy);
        assertTrue(texts(detail), texts(detail).endsWith("| 使用该推荐 | "));
        click(detail, R.id.btn_add2common_prescription);
        erx = erx(detail);
        // From a library detail the extras are type "lb", the inquiry id, the template id and flag
        // 2.
        assertEquals("lb", erx.getStringExtra("type"));
        assertEquals(301, erx.getIntExtra("id", 0));
        assertEquals(21, erx.getIntExtra("prescriptionId", 0));
        assertEquals(2, erx.getIntExtra("flag", 0));

        // what ErxActivity returns (a recommendation card) goes back through the detail and the pharmacy into the chat
        shadowOf(detail).receiveResult(erx, Activity.RESULT_OK, new Intent().putExtra("data",
                "{\"type\":10,\"name\":\"张三\",\"inquiringID\":301,\"recommendId\":88,\"drugs\":[{\"name\":\"维生素C片\",\"specification\":\"0.1g*100片\",\"amount\":\"1瓶\"}]}"));
        settle();
        back(pharmacy, detail);
        back(chat, pharmacy);
        assertTrue(texts(chat), texts(chat).contains("推荐用药 | 张三 | 维生素C片  0.1g*100片  1瓶 | "));
    }

    @Test
    public void j55RefusedCheckShowsItsMessage() {
        // With the check refused every action only shows the server's message and starts nothing.
        MyPharmacyActivity pharmacy = next(chatPharmacy(false));
        // Discards whatever the pharmacy had already started, so the null check below sees only
        // these taps.
        drain(pharmacy);
        click(pharmacy, R.id.btn_new_chufang);
        assertEquals("该问诊单已推荐过用药", toast());
        tap(pharmacy, "头痛", R.id.btn_add);
        assertEquals("该问诊单已推荐过用药", toast());
        assertNull(shadowOf(pharmacy).getNextStartedActivity());

        crm.answer("getPrescriptionById", "{\"id\":21,\"clinicalDiagnosis\":\"高血压\",\"details\":[" + DRUG_C + "]}");
        tap(pharmacy, "高血压", R.id.rl_item);
        Activity detail = next(pharmacy);
        // Cleared so that the toast read next comes from this click and not from the earlier ones
        // with the same text.
        ShadowToast.reset();
        click(detail, R.id.btn_add2common_prescription);
        assertEquals("该问诊单已推荐过用药", toast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void j56SetDosage() {
        MyPharmacyActivity pharmacy = pharmacy("\"2\"", COMMON);
        Activity edit = editCommon(pharmacy);
        crm.answer("getProductUcSetByProductId", DOSAGE);
        tap(edit, "阿莫西林胶囊", R.id.modify);
        Activity modifier = next(edit);
        // The dosage request sends the drug's itemId.
        assertEquals("501", crm.last("getProductUcSetByProductId").params.get("productId"));
        // the drug keeps its own values; the server gives the choices and units
        assertEquals("返回 | 用法用量 | 阿莫西林胶囊 | 0.25g*24粒 | 库存：50 | 药品数量 | － | 2 | ＋ | 盒 | 药品用量 | 一日三次 | 请选择后填写用量 | － | 1 | ＋ | 粒 | "
                + "药品用法 | 口服 | 请选择后填写用量 | 服药天数 | － | 8 | ＋ | 天 | 保存 | ", texts(modifier));

        // days = quantity x spec factor / (dosage x frequency factor): 3 x 24 / (1 x 3) = 24, then 3 x 24 / (1 x 2) = 36
        modifier.findViewById(R.id.ypsl).findViewById(R.id.add).performClick();
        assertEquals("24", num(modifier, R.id.ypts));
        choose(modifier, R.id.ypyl, "一日两次");
        assertEquals("36", num(modifier, R.id.ypts));
        click(modifier, R.id.save);
        back(edit, modifier);
        assertTrue(texts(edit), texts(edit).contains("临床诊断： | 上呼吸道感染 | 阿莫西林胶囊 | 0.25g*24粒 | x | 3 | 盒 | 一日两次 | 每次 | 1 | 粒 | 口服 | 修改 | 删除 | 布洛芬缓释胶囊 | "));

        crm.answer("updateUserCommonPrescription", "null");
        click(edit, R.id.save);
        assertEquals("[{\"name\":\"阿莫西林胶囊\",\"specification\":\"0.25g*24粒\",\"amount\":3,\"productUnit\":\"盒\",\"frequency\":2,\"instructions\":\"一日两次\",\"number\":1,\"unit\":\"粒\","
                + "\"usage\":\"口服\",\"days\":36,\"skuId\":601,\"itemId\":501,\"skuStock\":50,\"statusUp\":true}," + DRUG_B + "]",
                crm.last("updateUserCommonPrescription").params.get("detailsJson"));
    }

    @Test
    public void j56Checks() {
        MyPharmacyActivity pharmacy = pharmacy("\"2\"", COMMON);
        tap(pharmacy, "+新建常用处方");
        Activity edit = next(pharmacy);
        crm.answer("queryMedicinalsByCategory", PRODUCTS);
        crm.answer("queryCategoryOneLevel", CATEGORIES);
        click(edit, R.id.add);
        Activity selector = next(edit);
        click(selector, R.id.search);
        Activity search = next(selector);
        search(search, R.id.et_search, "霉素");
        // The search text is sent as productName.
        assertEquals("霉素", crm.last("queryMedicinalsByCategory").params.get("productName"));

        crm.answer("getProductUcSetByProductId", "{\"quantity\":0,\"quantityUnit\":\"盒\",\"dosageTypeName\":\"\",\"dosageNumber\":1,\"dosageUnit\":\"粒\","
                + "\"dosageTypeNameList\":[{\"key\":1,\"value\":\"一日一次\",\"factor\":1},{\"key\":2,\"value\":\"一日两次\",\"factor\":2}],"
                + "\"usageTypeName\":\"\",\"usageTypeNameList\":[{\"key\":1,\"value\":\"口服\"},{\"key\":2,\"value\":\"外用\"}],\"duration\":0,\"durationUnit\":\"天\",\"dosageSpecNumber\":12}");
        tap(search, "罗红霉素胶囊", R.id.control_view);
        Activity modifier = next(search);
        assertEquals("505", crm.last("getProductUcSetByProductId").params.get("productId"));
        click(modifier, R.id.save);
        // Checks run in order quantity, stock, frequency, usage, days, each stopping the save with
        // its toast.
        assertEquals("请选择药品数量", toast());
        setNum(modifier, R.id.ypsl, "121");
        click(modifier, R.id.save);
        // 121 is one above the product's stock of 120.
        assertEquals("药品数量不能大于库存", toast());
        setNum(modifier, R.id.ypsl, "2");
        click(modifier, R.id.save);
        assertEquals("请选择药品用量频次", toast());
        choose(modifier, R.id.ypyl, "一日两次");
        // 2 x 12 / (1 x 2) = 12 days once 一日两次 (factor 2) is chosen.
        assertEquals("12", num(modifier, R.id.ypts));
        click(modifier, R.id.save);
        assertEquals("请选择药品用法", toast());
        choose(modifier, R.id.ypyf, "外用");
        setNum(modifier, R.id.ypts, "0");
        click(modifier, R.id.save);
        assertEquals("请选择药品天数", toast());
        // A fractional day count is accepted; the returned drug carries days 1.
        setNum(modifier, R.id.ypts, "0.5");
        click(modifier, R.id.save);
        assertTrue(modifier.isFinishing());
        // The editor returns the chosen drug under the "drug" extra, with the values set above.
        assertTrue(shadowOf(modifier).getResultIntent().getStringExtra("drug").contains("\"amount\":2,\"productUnit\":\"盒\",\"frequency\":2,\"instructions\":\"一日两次\",\"number\":1,\"unit\":\"粒\",\"usage\":\"外用\",\"days\":1,"));

        // a delisted drug says so, and can't be chosen
        crm.answer("getProductUcSetByProductId", DOSAGE);
        tap(search, "红霉素软膏", R.id.control_view);
        modifier = next(search);
        // statusUp false makes the editor show that the drug is delisted.
        assertTrue(texts(modifier), texts(modifier).contains("红霉素软膏 | 10g | 该药品已下架 | "));
        click(modifier, R.id.save);
        assertEquals("该药品已下架", toast());
        // Saving a delisted drug only shows its toast and keeps the editor open.
        assertFalse(modifier.isFinishing());
    }

    // --- helpers

    private static Intent erx(Activity from) {
        // Takes the next started intent and fails unless it targets ErxActivity, so each call
        // consumes one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ErxActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String num(Activity modifier, int choice) {
        // Each choice row holds its own EditText with id num, so the row id picks which number is
        // read.
        return ((EditText) modifier.findViewById(choice).findViewById(R.id.num)).getText().toString();
    }

    private void setNum(Activity modifier, int choice, String value) {
        ((EditText) modifier.findViewById(choice).findViewById(R.id.num)).setText(value);
        // Settling lets the text watchers run, which recompute the day count.
        settle();
    }

    /** Opens a DrugChoice's option list and picks an option. */
    private void choose(Activity modifier, int choice, String option) {
        ((View) modifier.findViewById(choice).findViewById(R.id.text1).getParent()).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = find(dialog.getWindow().getDecorView(), option);
        // Climbs from the option's text view to the RecyclerView's direct child, the row that
        // handles the click.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** The list row that shows the text. */
    private static View row(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no row showing " + text, v);
        // Climbs to the direct child of a ListView or RecyclerView, so findViewById afterwards
        // searches only that row.
        while (!(v.getParent() instanceof AbsListView || v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps a view of the list row that shows the text. */
    private void tap(Activity a, String rowText, int id) {
        row(a, rowText).findViewById(id).performClick();
        settle();
    }

    /** Hands what a finished screen set as its result to the screen that started it, as Android does. */
    private void back(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own start intent lets Robolectric find the request code it was started with,
        // so the parent's onActivityResult sees the right code and result.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }
}
