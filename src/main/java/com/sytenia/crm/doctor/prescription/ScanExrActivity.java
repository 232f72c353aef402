/*
 * Shows one prescription or medication recommendation fetched from the server and lets the doctor
 * resubmit, sign or audit it. onCreate reads ids and flags from the intent and calls
 * loadPrescription, whose response goes to bindPrescription; that fills the patient, stamp, audit
 * and drug views and makes the root view visible only at its end. The drugs list is the shared
 * working copy: it is filled from the response, edited by request code 502 results, replaced after
 * a failed submit and serialized on submit. Submitting in electronic mode, or a successful audit
 * with status 1 or 5, leads to signPrescription; a 2010 result then either finishes with a JSON
 * result or calls the rollback endpoint.
 */
package com.sytenia.crm.doctor.prescription;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.sdk.core.kit.BJCASDK;

import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.comm.wedgit.SwipeView;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the swipe listener so each drug row's SwipeView reports to this activity, which
 * closes the other rows it has recorded when one opens.
 */
public class ScanExrActivity extends BaseActivity implements SwipeView.OnSwipeStatusChangeListener {

    /**
     * Id of the charges list being shown; it is posted by every request this activity makes, under
     * the key prescriptionId for the audit and rollback calls.
     */
    private int chargesListId;
    /**
     * Non-zero only when continuing an earlier charges list; it selects the continuation endpoint
     * in loadPrescription unless oldPrescriptionId is positive.
     */
    private int oldChargesListId;
    private int sex;

    /**
     * Set when submitting; sent as diagnosticAdviceTimeValue and later formatted into the dateText
     * of the sign-success result, so both carry the same instant.
     */
    private long submitTime;

    private TextView okTextView;
    private ViewStub patientStub;
    private ViewStub signStub;
    private View tipsView;
    private View okView;

    /**
     * Taken from the load response; submitPrescription sends it as id only when it is positive.
     */
    private int diagnosticAdviceId;
    private int oldPrescriptionId;

    private String patientName;
    private String doctorName;
    private String patientAge;
    private String sexName;
    private String department;
    private String orderId;
    private String type;

    private TextView nameView;
    private TextView ageView;
    private TextView sexView;

    /**
     * Working copy of the drug rows: refreshDrugList rebuilds the list views from it and
     * submitPrescription serializes it as the list parameter.
     */
    private final List<JSONObject> drugs = new ArrayList<>();

    /**
     * Read from the scan extra; when true the audit bar stays hidden and no audit click handlers
     * are attached.
     */
    private boolean scan = false;

    /**
     * Filled from the signing data in signPrescription and reported in the sign-success result.
     */
    private int prescriptionId;

    /**
     * From the load response; it decides whether the audit bar shows and, when 0 with drugs
     * present, whether the tips view shows.
     */
    private int prescriptionStatus;

    /**
     * Rows are added only in onSwipeOpened, so a row is tracked only after it has been opened
     * once.
     */
    protected ArrayList<SwipeView> swipeViews = new ArrayList<>();

    private View rootView;

    /**
     * Set true in bindPrescription before the first refreshDrugList, so every drug row built from
     * then on has swiping disabled.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prescription_scan_erx_activity);
        // isElectronicPrescription picks the mode for the title, the card heading, the submit
        // endpoint and what happens after a successful submit.
        setTitleText(isElectronicPrescription() ? "电子处方" : "推荐用药详情");

        okTextView = (TextView) findViewById(R.id.ok);
        rootView = findViewById(R.id.root);
        patientStub = (ViewStub) rootView.findViewById(R.id.erx_patient_vs);
        signStub = (ViewStub) rootView.findViewById(R.id.erx_sign_vs);
        tipsView = rootView.findViewById(R.id.prescription_tips);
        okView = rootView.findViewById(R.id.ok);
        ImageView rpView = (ImageView) rootView.findViewById(R.id.rp);
        TextView cfqTv = (TextView) rootView.findViewById(R.id.cfq);

        if (isElectronicPrescription()) {
            cfqTv.setText("处方笺");
        }else {
            cfqTv.setText("用药建议");
        }

        // When the id extra reads 0, the id falls back to the prescriptionId extra.
        chargesListId = getIntExtra("id");
        if (chargesListId == 0) {
            chargesListId = getIntExtra("prescriptionId");
        }


        oldChargesListId = getIntExtra("oldChargesListId");

        scan = getBooleanExtra("scan");
        type = getStringExtra("type");

        oldPrescriptionId = getIntExtra("oldPrescriptionId");

        // Kept hidden until bindPrescription has filled the views, so after a failed load the
        // content stays hidden.
        rootView.setVisibility(View.GONE);

        loadPrescription();

    }


    /**
     * Picks one of three detail endpoints: a positive oldPrescriptionId wins, then a non-zero
     * oldChargesListId, else the plain order details. For example oldPrescriptionId 0,
     * oldChargesListId 15 and chargesListId 20 post newChargesListId 20 and oldChargesListId 15 to
     * the continuation endpoint.
     */
    private void loadPrescription() {
        boolean continuePrescription = oldChargesListId != 0;

        Map<String, String> params = getApiParams();
        String url = null;
        if (oldPrescriptionId > 0) {
            url = "interrogationDetails";
            params.put("id", String.valueOf(chargesListId));
        }else if (continuePrescription) {
            url = "continuationPrescriptionDetailsNew";
            params.put("newChargesListId", String.valueOf(chargesListId));
            params.put("oldChargesListId", String.valueOf(oldChargesListId));
        } else {
            url = "prescriptionOrderDetails";
            params.put("id", String.valueOf(chargesListId));
        }

        showLoading();
        // The loading indicator is hidden after either branch, and nothing is bound when the
        // request fails.
        request(url, params, (result, msg, data) -> {
            if (result) {
                bindPrescription(data);
            } else {
                showMessage(msg, "获取电子处方失败");
            }
            hideLoading();
        });
    }


    /**
     * Fills the screen from the detail JSON and sets the shared fields later used by
     * submitPrescription and the result builders. It inflates both ViewStubs, and a ViewStub can
     * be inflated only once, so it must run once per activity.
     */
    private void bindPrescription(JSONObject data) {

        String doctorStampPic = JsonUtil.getString(data, "ywqDoctorSignedStampPic");
        String pharmacistStampPic = JsonUtil.getString(data, "ywqPharmacistSignedStampPic");
        String ywqReviewSignedStampPic = JsonUtil.getString(data, "ywqReviewSignedStampPic");

        TextView isBuyTv = (TextView) findViewById(R.id.is_buy);
        isBuyTv.setVisibility(View.VISIBLE);

        // Only status 2 selects the purchase label and changes its text; any other value leaves
        // the label's layout text.
        int prescriptionOrderStatus = JsonUtil.getInt(data,"prescriptionOrderStatus");
        if(prescriptionOrderStatus == 2) {

            isBuyTv.setSelected(true);
            isBuyTv.setText("患者已购买");
        }

        String remarks = JsonUtil.getString(data, "remarks");
        // Empty remarks hide both remark areas; otherwise the same text goes into both.
        if (StringUtils.isEmpty(remarks)) {
            findViewById(R.id.auditArea).setVisibility(View.GONE);
            findViewById(R.id.shbtg1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.auditArea).setVisibility(View.VISIBLE);
            findViewById(R.id.shbtg1).setVisibility(View.VISIBLE);
            TextView remarksTv = (TextView) findViewById(R.id.remarks);
            remarksTv.setText(remarks);
            TextView remarks2 = (TextView) findViewById(R.id.remarks2);
            remarks2.setText(remarks);
        }

        prescriptionStatus = JsonUtil.getInt(data, "prescriptionStatus");

        // Status 5 or any review stamp shows the notice and hides the audit bar, but the CRM-type
        // branches below may set the audit bar visible again, for example type three with status
        // 3.
        if ((prescriptionStatus == 5) || !TextUtils.isEmpty(ywqReviewSignedStampPic)) {
            findViewById(R.id.gonggao).setVisibility(View.VISIBLE);
            findViewById(R.id.sh).setVisibility(View.GONE);
        }

        // Type three shows the audit bar only for status 3 and audits with 1 or 2; type five shows
        // it only for status 1 and audits with 5 or 6. In scan mode or for any other type the bar
        // is hidden.
        if (CrmConfig.isCrmTypeThree()) {
            if (!scan) {
                if (prescriptionStatus == 3) {
                    findViewById(R.id.sh).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.sh).setVisibility(View.GONE);
                }

                findViewById(R.id.shenhe).setOnClickListener((v) -> {

                    confirmAudit(chargesListId, 1);
                });

                findViewById(R.id.shenhec).setOnClickListener((v) -> {

                    confirmAudit(chargesListId, 2);
                });
            } else {
                findViewById(R.id.sh).setVisibility(View.GONE);
            }
        } else  if (CrmConfig.isCrmTypeFive()) {
            if (!scan) {
                if (prescriptionStatus == 1) {
                    findViewById(R.id.sh).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.sh).setVisibility(View.GONE);
                }

                findViewById(R.id.shenhe).setOnClickListener((v) -> {

                    confirmAudit(chargesListId, 5);
                });

                findViewById(R.id.shenhec).setOnClickListener((v) -> {

                    confirmAudit(chargesListId, 6);
                });
            } else {
                findViewById(R.id.sh).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.sh).setVisibility(View.GONE);
        }

        patientName = JsonUtil.getString(data, "name");
        patientAge = JsonUtil.getString(data, "age");
        sexName = JsonUtil.getString(data, "sexName");
        sex = JsonUtil.getInt(data, "sex");
        doctorName = JsonUtil.getString(data, "doctorName");

        String prescriptionTypeName = JsonUtil.getString(data, "prescriptionTypeName");
        TextView prescriptionTypeNameTv = (TextView) findViewById(R.id.tv_drug_kucun);
        prescriptionTypeNameTv.setText(prescriptionTypeName);

        // Inflates the patient stub first, since the name, age and sex views exist only after
        // that.
        initInfoViews();
        nameView.setText(patientName);

        // Sex and age are read again as ints for display, while patientAge keeps the string form
        // sent on submit.
        sexView.setText(getSexText(JsonUtil.getInt(data, "sex")));
        ageView.setText(String.valueOf(JsonUtil.getInt(data, "age")));
        long diagnosticAdviceTimeValue = JsonUtil.getLong(data, "createTime");
        // A missing or non-positive createTime falls back to the current time.
        if (diagnosticAdviceTimeValue <= 0) {
            diagnosticAdviceTimeValue = System.currentTimeMillis();
        }

        TextView diagnosticAdviceTimeValueTv = (TextView) findViewById(R.id.diagnosticAdviceTimeValue);
        if (diagnosticAdviceTimeValueTv != null) {
            diagnosticAdviceTimeValueTv.setText(DateUtil.formatChineseDate(diagnosticAdviceTimeValue));
        }

        // Must be set before refreshDrugList below, which disables swiping on every row while this
        // is true.
        loaded = true;

        // showTips hides the ok view; refreshDrugList then recomputes only the tips visibility
        // from its own rule.
        showTips();

        String preliminary = JsonUtil.getString(data, "preliminary");
        TextView preliminaryView = (TextView) findViewById(R.id.preliminary_tv);
        preliminaryView.setText("临床诊断："+preliminary);
        preliminaryView.setVisibility(View.VISIBLE);


        // Show the signature area when any signature stamp is present
        if (!TextUtils.isEmpty(doctorStampPic) || !TextUtils.isEmpty(ywqReviewSignedStampPic) || !TextUtils.isEmpty(pharmacistStampPic)) {

            // Each of the three images is decoded on its own; an empty or undecodable stamp leaves
            // that image view unchanged.
            inflateSignStub();
            loadStampImage(R.id.sign, doctorStampPic);
            loadStampImage(R.id.sign2, pharmacistStampPic);
            loadStampImage(R.id.sign3, ywqReviewSignedStampPic);


            // This local shadows the field, which is assigned separately below even when no stamp
            // is present.
            String department = JsonUtil.getString(data, "department");

            if(!TextUtils.isEmpty(department)) {
                TextView departmentTv = (TextView) findViewById(R.id.department);
                findViewById(R.id.department_parent).setVisibility(View.VISIBLE);
                departmentTv.setText(department);
            }
        }

        // The name views live inside the sign stub, so they are filled only when it was inflated
        // above.
        if(isSignStubInflated()) {
            doctorName = JsonUtil.getString(data, "doctorName");
            ((TextView) findViewById(R.id.doctorName)).setText(doctorName);
            ((TextView) findViewById(R.id.ysName)).setText(JsonUtil.getString(data, "auditPharmacistName"));
            ((TextView) findViewById(R.id.cheYsName)).setText(JsonUtil.getString(data, "reviewPharmacistName"));
        }


        department = JsonUtil.getString(data, "department");

        orderId = JsonUtil.getString(data, "prescriptionOrderId");
        ((TextView) findViewById(R.id.orderId)).setText(orderId);

        diagnosticAdviceId = JsonUtil.getInt(data, "diagnosticAdviceId");
        // Appends to drugs rather than replacing it; an absent or empty prescriptionList adds
        // nothing.
        addDrugs(JsonUtil.getObjectList(data, "prescriptionList"));

        refreshDrugList();

        // The submit handler is attached only after a successful load.
        findViewById(R.id.ok).setOnClickListener((v) -> {
            submitPrescription();
        });

        rootView.setVisibility(View.VISIBLE);

    }


    /**
     * Null and empty lists are ignored, so callers can pass a raw getObjectList result.
     */
    private void addDrugs(List<JSONObject> objectList) {
        if (objectList == null || objectList.isEmpty()) {
            return;
        }

        drugs.addAll(objectList);
    }

    private void refreshDrugList() {
        // Tips show only when there is at least one drug and the status is 0.
        setTipsVisible(!drugs.isEmpty() && prescriptionStatus == 0);

        LinearLayout drugLayout = (LinearLayout) findViewById(R.id.prescriptionList);
        View emptyView = findViewById(R.id.noPrescription);

        if (drugs.isEmpty()) {
            drugLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Old rows are removed first so each call rebuilds the list from drugs instead of
            // appending duplicates.
            drugLayout.removeAllViews();
            for (JSONObject drug : drugs) {
                View drugView = LayoutInflater.from(this).inflate(R.layout.prescription_erx_drug_item, drugLayout, false);

                ((TextView) drugView.findViewById(R.id.name)).setText(JsonUtil.getString(drug, "name"));
                ((TextView) drugView.findViewById(R.id.norms)).setText(JsonUtil.getString(drug, "specification"));

                // An amount of 3 is shown as " x3".
                String payAmount = " x" + String.valueOf(JsonUtil.getInt(drug, "amount"));
                ((TextView) drugView.findViewById(R.id.amount)).setText(payAmount);

                // Builds the usage line from instructions, the per-dose number followed by its
                // unit, and usage, joined by full-width separators.
                String instructions = "用法：" + JsonUtil.getString(drug, "instructions") + "，每次" + JsonUtil.getDouble(drug, "number") + JsonUtil.getString(drug, "unit") + "，" + JsonUtil.getString(drug, "usage");

                if (scan) {
                    drugView.findViewById(R.id.tv_drug_kucun).setVisibility(View.GONE);
                } else {
                    drugView.findViewById(R.id.tv_drug_kucun).setVisibility(View.GONE);
                }

                ((TextView) drugView.findViewById(R.id.instructions)).setText(instructions);

                SwipeView swipeView = (SwipeView) drugView.findViewById(R.id.swipeView);
                swipeView.setEnabled(!loaded);
                // Registers this activity so opening one row closes the other recorded rows.
                swipeView.setOnSwipeStatusChangeListener(this);

                drugLayout.addView(drugView);
            }

            drugLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2010 results carry a signBack JSON string; status "0" finishes with the signed result,
        // while a cancel, a missing intent or any other status shows a message and calls the
        // rollback endpoint.
        if (requestCode == 2010) {
            if (resultCode == RESULT_CANCELED) {
                showMessage("用户取消操作");

                rollbackPrescriptionState();
            } else if (data == null) {
                showMessage("签名失败");

                rollbackPrescriptionState();
            } else {
                String signBack = data.getStringExtra("signBack");
                JSONObject json = JsonUtil.parseObject(signBack);
                String result = JsonUtil.getString(json, "status");

                if ("0".equals(result)) {
                    onSignSuccess();
                } else {
                    String message = JsonUtil.getString(json, "message");
                    // A blank message falls back to the text signErrorMessage maps from the status
                    // code.
                    if (message == null || message.trim().length() == 0) {
                        message = signErrorMessage(result);
                    }

                    showMessage(message);

                    rollbackPrescriptionState();
                }
            }

        } else if (requestCode == 502 && resultCode == RESULT_OK && data != null) {
            // For request code 502 with RESULT_OK, deleteIds is a comma-separated list such as
            // "12,7"; each id removes at most one drug, the last one whose itemId matches, found
            // by scanning from the end. Parts that parse to 0 or less are skipped.
            String ids = data.getStringExtra("deleteIds");

            if (!StringUtils.isEmpty(ids)) {
                String[] itemIds = ids.split(",");
                for (String s : itemIds) {
                    int itemId = StringUtils.toInt(s);
                    if (itemId > 0) {
                        for (int i = drugs.size() - 1; i >= 0; i--) {
                            JSONObject prescriptionItem = drugs.get(i);
                            int id = JsonUtil.getInt(prescriptionItem, "itemId");

                            if (id == itemId) {
                                drugs.remove(i);
                                break;
                            }
                        }

                    }
                }
            }

            // A returned drug is tagged with the current chargesListId and appended after the
            // deletions.
            JSONObject newDrug = JsonUtil.parseObject(data.getStringExtra("drug"));
            if (newDrug != null) {
                JsonUtil.putInt(newDrug, "chargesListId", chargesListId);
                drugs.add(newDrug);
            }

            refreshDrugList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void initInfoViews() {
        inflatePatientStub();

        nameView = (TextView) findViewById(R.id.name);
        ageView = (TextView) findViewById(R.id.age);
        sexView = (TextView) findViewById(R.id.sex);
    }

    /**
     * Does nothing for a null or blank string or when decoding gives null, so a missing stamp
     * keeps the layout's image.
     */
    private void loadStampImage(int imageViewLayoutId, String imageBase64) {
        if (imageBase64 != null && imageBase64.trim().length() > 0) {
            Bitmap imageBitmap = StringUtils.decodeBase64Bitmap(imageBase64);
            if (imageBitmap != null) {
                ImageView imageView = (ImageView) findViewById(imageViewLayoutId);
                imageView.setImageBitmap(imageBitmap);
            }
        }
    }

    /**
     * 1 and 2 map to the two sexes; every other value, including 0, gives the unknown text.
     */
    private String getSexText(int sex) {
        if (sex == 1) {
            return "男";
        } else if (sex == 2) {
            return "女";
        }

        return "未知";
    }

    /**
     * In electronic mode a stamp must exist in the signing SDK before anything is sent. The
     * request carries the patient fields bound on load, the edited diagnosis text and the whole
     * drugs list.
     */
    private void submitPrescription() {

        hideKeyboard();

        if (isElectronicPrescription() && !BJCASDK.getInstance().existsStamp(this)) {
            showMessage("证书为空！");
            return;
        }

        EditText preliminaryView = (EditText) findViewById(R.id.preliminary);
        String preliminary = preliminaryView.getText().toString();
        // Recorded before the request so the same time goes into the request and later into
        // onSignSuccess.
        submitTime = System.currentTimeMillis();

        String url = isElectronicPrescription() ? "submitDiagnosticAdviceNew" : "submitRecommendNEW";
        Map<String, String> params = getApiParams();

        if (diagnosticAdviceId > 0) {
            params.put("id", String.valueOf(diagnosticAdviceId));
        }

        params.put("chargesListId", String.valueOf(chargesListId));
        params.put("preliminary", preliminary);
        params.put("department", department);
        params.put("name", patientName);
        params.put("age", patientAge);
        params.put("sex", String.valueOf(sex));
        params.put("prescriptionType", "-1");
        params.put("diagnosticAdviceTimeValue", String.valueOf(submitTime));
        params.put("orderId", orderId);

        params.put("list", JsonUtil.toJsonString(drugs));

        showLoading();
        // This callback form receives the raw response and parses result, msg and data itself.
        request(url, params, (result) -> {
            hideLoading();

            JSONObject resultObj = JsonUtil.parseObject(result);
            String msg = JsonUtil.getString(resultObj, "msg");

            // On success, electronic mode hands data to signPrescription; otherwise data supplies
            // the recommendation id and autoSubmit flag for the finishing result.
            if (JsonUtil.getBoolean(resultObj, "result")) {
                if (isElectronicPrescription()) {
                    signPrescription(JsonUtil.getObject(resultObj, "data"));
                } else {
                    JSONObject data = JsonUtil.getObject(resultObj, "data");
                    submitRecommend(JsonUtil.getInt(data, "recommendedMedicationId"), JsonUtil.getInt(data, "autoSubmit"));
                }


            } else {
                showMessage(msg, "保存诊断建议失败");

                // On failure a non-empty data list replaces drugs and the rows are rebuilt;
                // otherwise drugs is kept as it was.
                List<JSONObject> data = JsonUtil.getObjectList(resultObj, "data");
                if (data != null && data.size() > 0) {
                    drugs.clear();
                    addDrugs(data);
                    refreshDrugList();
                }
            }
        });
    }

    /**
     * prescriptionId is stored before the check, so it is updated even when uniqueId or clientId
     * is blank and signing is skipped.
     */
    private void signPrescription(JSONObject result) {
        String uniqueId = JsonUtil.getString(result, "uniqueId");
        String clientId = JsonUtil.getString(result, "clientId");

        prescriptionId = JsonUtil.getInt(result, "prescriptionId");

        if (uniqueId == null || uniqueId.trim().length() == 0 || clientId == null || clientId.trim().length() == 0) {
            showMessage("签名失败");
            return;
        }

        // Hands clientId and uniqueId to the signing SDK with this activity as its context.
        BJCASDK.getInstance().signRecipe(this, clientId, uniqueId);
    }


    /**
     * Result type 8 reports the signed prescription with patient, doctor, department,
     * prescriptionId and submitTime formatted as dateText.
     */
    private void onSignSuccess() {
        JSONObject result = new JSONObject();
        JsonUtil.putInt(result, "type", 8);
        JsonUtil.putString(result, "name", patientName);
        JsonUtil.putInt(result, "inquiringID", chargesListId);
        JsonUtil.putString(result, "doctorName", doctorName);
        JsonUtil.putString(result, "dateText", DateUtil.formatChineseDate(submitTime));
        JsonUtil.putString(result, "department", department);
        JsonUtil.putInt(result, "prescriptionId", prescriptionId);

        finishWithResult(result);
    }


    /**
     * Result type 10 reports the recommendation; each drug is reduced to name, specification and
     * amount, and the drugs key is added only when the list is non-empty.
     */
    private void submitRecommend(int recommendId, int autoSubmit) {
        JSONObject result = new JSONObject();
        JsonUtil.putInt(result, "type", 10);
        JsonUtil.putString(result, "name", patientName);
        JsonUtil.putInt(result, "inquiringID", chargesListId);
        JsonUtil.putInt(result, "autoSubmit", autoSubmit);
        JsonUtil.putInt(result, "recommendId", recommendId);


        List<JSONObject> drugsJson = new ArrayList<>();

        if (!drugs.isEmpty()) {
            for (JSONObject mDrug : drugs) {
                JSONObject jDrug = new JSONObject();
                JsonUtil.putString(jDrug, "name", JsonUtil.getString(mDrug, "name"));
                JsonUtil.putString(jDrug, "specification", JsonUtil.getString(mDrug, "specification"));
                JsonUtil.putInt(jDrug, "amount", JsonUtil.getInt(mDrug, "amount"));
                drugsJson.add(jDrug);
            }

            JsonUtil.putObjectList(result, "drugs", drugsJson);

        }
        finishWithResult(result);
    }


    /**
     * The caller receives the JSON as a string in the data extra; a null object still returns
     * RESULT_OK, with no extra.
     */
    private void finishWithResult(JSONObject obj) {
        Intent intent = new Intent();
        if (obj != null) {
            intent.putExtra("data", String.valueOf(obj));
        }

        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Unknown codes fall through to the generic failure text.
     */
    private String signErrorMessage(String errorCode) {
        // Maps signing SDK error codes to user-facing messages
        if ("0".equals(errorCode)) {
            return "操作成功";
        } else if ("2001".equals(errorCode)) {
            return "网络异常";
        } else if ("2002".equals(errorCode)) {
            return "二维码解析错误";
        } else if ("3000".equals(errorCode)) {
            return "用户取消操作";
        } else if ("003x070".equals(errorCode)) {
            return "当前待签数据状态异常，请联系管理员查询原因";
        } else if ("004x001".equals(errorCode)) {
            return "用户证书异常（请重新下载或找回）";
        } else if ("004x009".equals(errorCode)) {
            return "用户证书被停用";
        } else if ("004x030".equals(errorCode)) {
            return "用户证书已过期（请进行证书更新）";
        } else if ("002x033".equals(errorCode)) {
            return "用户证书已被注销";
        } else if ("002x039".equals(errorCode)) {
            return "当前设备不是用户绑定的设备（请进行证书找回）";
        } else {
            return "签名失败";
        }
    }

    /**
     * No callback is passed, so the outcome of the rollback is not handled here; chargesListId is
     * sent under the key prescriptionId.
     */
    private void rollbackPrescriptionState() {
        Map<String, String> params = getApiParams();

        params.put("prescriptionId", String.valueOf(chargesListId));
        request("prescriptionStateRollbackNew", params);
    }


    /**
     * Statuses 2 and 6 open an input dialog and pass the entered text as remarks; 1 and 5 go
     * straight to auditPrescription with empty remarks; any other status does nothing.
     */
    private void confirmAudit(final int prescriptionId, int status) {
        if (status == 2 || status == 6) {
            DialogHelper.showInputDialog(this, "审核意见", "", "审核不通过的原因不能为空", "取消", null, "确定", input -> {
                auditPrescription(String.valueOf(prescriptionId), status, input);
            });
        } else if (status == 1 || status == 5) {
            auditPrescription(String.valueOf(prescriptionId), status, "");
        }
    }


    private void auditPrescription(String prescriptionId, int status, String remarks) {

        // Without a stamp the audit stops, and a non-cancelable dialog offers to call the SDK's
        // startUrl with the configured client id.
        if (!BJCASDK.getInstance().existsStamp(this)) {
            showMessage("证书为空！");

            new AlertDialog.Builder(this).setTitle("未下载证书").setMessage("您还未下载证书，不能开具电子处方。").setPositiveButton("下载证书", (dialog, which) -> {
                BJCASDK.getInstance().startUrl(this, CrmConfig.getClientId(), 1);
            }).setNegativeButton("取消", (dialog, which) -> {

            }).setCancelable(false).create().show();
            return;
        }

        Map<String, String> params = getApiParams();

        // Posts chargesListId as prescriptionId together with the status and remarks.
        params.put("prescriptionId", String.valueOf(chargesListId));
        params.put("prescriptionStatus", String.valueOf(status));
        params.put("remarks", remarks);

        showLoading();
        request("prescriptionAuditNew", params, (result, msg, data) -> {

            hideLoading();

            // Statuses 1 and 5 continue into signing with the response data; others close the
            // activity without setting a result here.
            if (result) {
                if (status == 1 || status == 5) {
                    signPrescription(data);
                } else {
                    finish();
                }
            } else {
                showMessage(msg, "审核失败");
            }
        });
    }


    public void showTips() {
        tipsView.setVisibility(View.VISIBLE);
        okView.setVisibility(View.GONE);
    }

    /**
     * Only toggles the tips view; the ok view is left as it is.
     */
    public void setTipsVisible(boolean visible) {
        if (visible) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }

    }

    /**
     * Can be called only once, since a ViewStub removes itself from its parent when inflated.
     */
    public void inflateSignStub() {
        signStub.inflate();
    }

    public void inflatePatientStub() {
        patientStub.inflate();
    }

    /**
     * True once signStub has been inflated, because inflating detaches the stub from its parent.
     * The doctor and pharmacist name views exist only after inflation.
     */
    public boolean isSignStubInflated() {
        return null == signStub.getParent();
    }

    /**
     * Closes every other row already in swipeViews, then records this one, so at most one recorded
     * row stays open.
     */
    @Override
    public void onSwipeOpened(SwipeView openedItem) {
        for (int i = 0; i < swipeViews.size(); i++) {
            if (swipeViews.get(i) != openedItem) {
                swipeViews.get(i).close();
            }
        }

        if (!swipeViews.contains(openedItem)) {
            swipeViews.add(openedItem);
        }
    }

    /**
     * Closing and moving need no bookkeeping, so rows stay recorded in swipeViews.
     */
    @Override
    public void onSwipeClosed(SwipeView openedItem) {
    }

    @Override
    public void onSwipeMoving(SwipeView openedItem) {
    }
}
