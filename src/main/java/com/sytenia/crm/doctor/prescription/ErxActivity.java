/*
 * Shows one prescription or medication recommendation, lets the doctor edit it or a pharmacist
 * audit it, and submits it to the server. onCreate reads the launching extras and calls
 * loadPrescription, which picks one of several endpoints; a successful response goes to
 * showPrescription. That method decides from prescriptionStatus, the CRM type and scanMode whether
 * the form is editable, fills the patient fields and stamps, and renders drugList. drugList is
 * shared state: the drug picker, the drug editor, row deletion and failed submits all change it,
 * and each change ends with refreshDrugList. For electronic prescriptions, a successful submit or
 * approval passes the server's ids to BJCASDK for signing, and the signing result either returns a
 * result JSON to the caller or rolls the saved prescription back.
 */
package com.sytenia.crm.doctor.prescription;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.comm.wedgit.SwipeView;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.crm.doctor.inquiry.ClinicalDiagnosisActivity;
import com.sytenia.crm.doctor.mypharmacy.ModifierDrugActivity;
import com.sytenia.crm.doctor.mypharmacy.SelectorDrugActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 电子处方
 */
public class ErxActivity extends BaseActivity implements SwipeView.OnSwipeStatusChangeListener {

    /**
     * Value of the "type" extra. "xkf" turns on isInterrogation; any other non-null value makes
     * onCreate parse the "jsondata" extra into prescriptionJson. When it is null, showPrescription
     * takes the diagnosis text from the server response instead.
     */
    private String requestType;

    /**
     * Value of the "flag" extra; loadPrescription treats 3 as reuse of a history entry and any
     * other value as reuse of a common prescription.
     */
    private int requestFlag;

    /**
     * From the "scan" extra; when set, the audit row is hidden, and in the default CRM branch the
     * drugs and diagnosis become read-only.
     */
    private boolean scanMode = false;

    /**
     * Set only for the "xkf" type. It takes precedence over edit and continuation in
     * loadPrescription and adds the "保存为常用" title action.
     */
    private boolean isInterrogation;
    /**
     * Selects editPrescriptionDetails when loading; submit sends prescriptionId only when this is
     * set and the id is positive.
     */
    private boolean isEditMode = false;
    private boolean isContinuation = false;
    /**
     * Parsed "jsondata" extra; only its "clinicalDiagnosis" is read, to prefill the diagnosis in
     * the editable branch.
     */
    private JSONObject prescriptionJson;

    /**
     * 药品列表是否锁定，不可编辑
     */
    private boolean drugsLocked = false;

    /**
     * Patient inputs that live inside the edit form stub, so they are looked up after
     * inflateEditForm.
     */
    private EditText ageEdit;
    private TextView sexView;
    private EditText nameEdit;
    private TextView preliminaryView;

    /**
     * okTextView and okButton are both looked up by R.id.ok; okTextView is used for text and
     * visibility by status, okButton by show/hideDiagnosisInput.
     */
    private TextView okTextView;
    private String doctorName;
    /**
     * orderId comes from the load response and is echoed back in submit.
     */
    private String orderId;
    /**
     * Taken at submit time; sent as diagnosticAdviceTimeValue and formatted into the dateText of
     * the finish result.
     */
    private long submitTime;

    /**
     * Each stub can be inflated only once; isEditFormInflated and isSignFormInflated test whether
     * that has happened.
     */
    private ViewStub editFormStub;
    private ViewStub signFormStub;

    /**
     * Kept GONE from onCreate until showPrescription finishes, so a failed load leaves the screen
     * empty.
     */
    private View rootView;

    /**
     * Views switched together by showDiagnosisInput, hideDiagnosisInput and setTipsVisible.
     */
    private View preliminaryBox;
    private View tipsView;
    private View prescriptionTipsView;
    private View addDrugView;
    private View okButton;
    /**
     * Filled from the load response; hasPatientName, hasPatientAge and hasPatientSex overwrite
     * them with the current input text before submit sends them.
     */
    private String patientName;
    private String patientAge;
    private String patientSexName;
    private String createTimeText;
    private String department;
    /**
     * 1 or 2 matching dialog index 0 or 1 plus one; 0 means no sex chosen yet.
     */
    private int patientSex;
    /**
     * From the "id" extra; sent on load and submit and stamped as chargesListId into each drug
     * added or edited.
     */
    private int chargesListId;
    /**
     * From the "prescriptionId" extra; used for loading, edit-mode submit and audit requests.
     */
    private int prescriptionId;
    /**
     * Read from the load response and echoed unchanged in submit and saveAsCommonPrescription.
     */
    private int prescriptionType;
    /**
     * Read from the load response; drives the branching in showPrescription, and refreshDrugList
     * shows the tips only when it is 0.
     */
    private int prescriptionStatus;

    /**
     * True when the form stays editable. It makes submit demand patient name, age and sex, and
     * makes showPrescription call showDiagnosisInput instead of the read-only stamp view.
     */
    private boolean needsReview;

    /* 诊断建议ID */
    private int diagnosticAdviceId;

    /* 处方单ID */
    private int savedPrescriptionId;

    /**
     * Reads the extras, wires up views and starts the load; the title and the "处方笺"/"用药建议" heading
     * depend on isElectronicPrescription.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prescription_erx_activity);

        setTitleText(isElectronicPrescription() ? "电子处方" : "推荐用药");

        preliminaryView = findViewById(R.id.preliminary);
        okTextView = findViewById(R.id.ok);

        rootView = findViewById(R.id.root);
        editFormStub = rootView.findViewById(R.id.erx_edit_vs);
        signFormStub = rootView.findViewById(R.id.erx_sign_vs);

        preliminaryBox = rootView.findViewById(R.id.preliminaryBox);
        tipsView = rootView.findViewById(R.id.erx_tips);
        prescriptionTipsView = rootView.findViewById(R.id.prescription_tips);
        addDrugView = rootView.findViewById(R.id.addyao);
        okButton = rootView.findViewById(R.id.ok);

        // The rp image is made visible only for electronic prescriptions; otherwise it keeps its
        // layout visibility.
        ImageView rp = rootView.findViewById(R.id.rp);
        TextView showTv = rootView.findViewById(R.id.cfq);
        if (isElectronicPrescription()) {
            rp.setVisibility(View.VISIBLE);
            showTv.setText("处方笺");
        } else {
            showTv.setText("用药建议");
        }
        chargesListId = getIntExtra("id");
        isContinuation = getBooleanExtra("isContinuation");
        prescriptionId = getIntExtra("prescriptionId");
        requestFlag = getIntExtra("flag");
        scanMode = getBooleanExtra("scan");

        requestType = getStringExtra("type");
        isEditMode = getBooleanExtra("editFlag");

        // Only a non-null type can set isInterrogation or prescriptionJson; both keep their
        // defaults otherwise.
        if (requestType != null) {
            if ("xkf".equals(requestType)) {
                isInterrogation = true;
            } else {
                prescriptionJson = JsonUtil.parseObject(getStringExtra("jsondata"));
            }
        }
        // Hidden until the server data has been laid out by showPrescription.
        rootView.setVisibility(View.GONE);

        loadPrescription();
    }

    /**
     * <pre>
     *     param.chargesListId：收费单ID
     *     param.prescriptionId：处方单ID
     * </pre>
     */
    private void loadPrescription() {
        // Endpoint order is interrogation, then edit, then continuation, then reuse. For example,
        // with flag 3 on an electronic prescription, the request is useHistoryPrescription with
        // chargesListId and prescriptionId; for a recommendation the same id is sent as
        // recommendedId to useHistoryRecommendedMedication.
        showLoading();
        String api;
        Map<String, String> param = getApiParams();
        if (isInterrogation) {
            param.put("id", String.valueOf(chargesListId));
            api = "interrogationDetailsNew";
        } else if (isEditMode) {
            param.put("prescriptionId", String.valueOf(prescriptionId));
            api = "editPrescriptionDetails";
        } else if (isContinuation) {
            // Continuation sends the current charges list as newChargesListId and the extra
            // prescriptionId as oldPrescriptionId.
            param.put("newChargesListId", String.valueOf(chargesListId));
            param.put("oldPrescriptionId", String.valueOf(prescriptionId));
            api = "continuationPrescriptionDetailsNew";
        } else {
            param.put("chargesListId", String.valueOf(chargesListId));
            if (requestFlag == 3) {
                if (isElectronicPrescription()) {
                    param.put("prescriptionId", String.valueOf(prescriptionId));
                    api = "useHistoryPrescription";
                } else {
                    param.put("recommendedId", String.valueOf(prescriptionId));
                    api = "useHistoryRecommendedMedication";
                }
            } else {
                param.put("prescriptionId", String.valueOf(prescriptionId));
                api = "useCommonPrescription";
            }
        }
        // On failure only a message is shown, with the fixed text as fallback; rootView stays
        // hidden.
        request(api, param, (isOK, message, result) -> {
            hideLoading();
            if (isOK) {
                showPrescription(result);
            } else {
                showMessage(message, "获取电子处方失败");
            }
        });
    }


    /**
     * Decides editability, fills patient and stamp views, loads drugs and finally shows rootView.
     * It inflates the edit form stub, so it must run only once per activity, which holds because
     * only the single load callback calls it.
     */
    private void showPrescription(JSONObject jsonData) {

        String stampBase64 = JsonUtil.getString(jsonData, "ywqDoctorSignedStampPic"); // 医生签章
        String pharmacistBase64 = JsonUtil.getString(jsonData, "ywqPharmacistSignedStampPic"); // 审核药师签章
        String reviewBase64 = JsonUtil.getString(jsonData, "ywqReviewSignedStampPic"); // 复核药师签章
        // A non-empty review stamp counts as audited and forces the read-only path in the default
        // branch.
        boolean hasAudited = !TextUtils.isEmpty(reviewBase64);

        prescriptionStatus = JsonUtil.getInt(jsonData, "prescriptionStatus");
        String prescriptionTypeName = JsonUtil.getString(jsonData, "prescriptionTypeName");
        prescriptionType = JsonUtil.getInt(jsonData, "prescriptionType");


        ((TextView) rootView.findViewById(R.id.tv_drug)).setText(prescriptionTypeName);

        // Status 5 or an existing review stamp shows gonggao and hides the sh audit row before the
        // CRM-type branches run, which may show sh again.
        if (prescriptionStatus == 5 || !TextUtils.isEmpty(reviewBase64)) {
            findViewById(R.id.gonggao).setVisibility(View.VISIBLE);
            findViewById(R.id.sh).setVisibility(View.GONE);
        }

        // In CRM types three and five the diagnosis and drugs are read-only and the sh row offers
        // approve and reject. Type three sends statuses 1 and 2, type five sends 5 and 6, and the
        // row is hidden when the status already equals the approve value or in scanMode.
        if (CrmConfig.isCrmTypeThree()) {
            disableTextEditing((TextView) findViewById(R.id.preliminary));
            drugsLocked = true;
            if (!scanMode) {
                if (prescriptionStatus != 1) {
                    findViewById(R.id.sh).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.sh).setVisibility(View.GONE);
                }
                findViewById(R.id.shenhe).setOnClickListener(v -> auditPrescription(prescriptionId, 1));
                findViewById(R.id.shenhec).setOnClickListener(v -> auditPrescription(prescriptionId, 2));
            } else {
                findViewById(R.id.sh).setVisibility(View.GONE);
            }
        } else if (CrmConfig.isCrmTypeFive()) {
            disableTextEditing((TextView) findViewById(R.id.preliminary));
            drugsLocked = true;
            if (!scanMode) {
                if (prescriptionStatus != 5) {
                    findViewById(R.id.sh).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.sh).setVisibility(View.GONE);
                }
                findViewById(R.id.shenhe).setOnClickListener(v -> auditPrescription(prescriptionId, 5));
                findViewById(R.id.shenhec).setOnClickListener(v -> auditPrescription(prescriptionId, 6));
            } else {
                findViewById(R.id.sh).setVisibility(View.GONE);
            }
        } else {
            // Default CRM type: status 1 locks everything and hides the ok button; status 2 shows
            // the remarks and a "重新提交" button and keeps the form editable.
            if (prescriptionStatus == 1) {
                okTextView.setVisibility(View.GONE);
                drugsLocked = true;
                disableTextEditing((TextView) findViewById(R.id.preliminary));
            } else if (prescriptionStatus == 2) {
                TextView remark1 = this.findViewById(R.id.remarks);
                TextView remark2 = this.findViewById(R.id.remarks2);
                remark1.setText(JsonUtil.getString(jsonData, "remarks"));
                remark2.setText(JsonUtil.getString(jsonData, "remarks"));
                this.findViewById(R.id.auditArea).setVisibility(View.VISIBLE);
                this.findViewById(R.id.shbtg1).setVisibility(View.VISIBLE);
                okTextView.setVisibility(View.VISIBLE);
                okTextView.setText("重新提交");
                needsReview = true;
            } else if (hasAudited && prescriptionStatus != 2 || scanMode) {
                findViewById(R.id.addyao).setVisibility(View.GONE);
                disableTextEditing((TextView) findViewById(R.id.preliminary));
                drugsLocked = true;
                okTextView.setVisibility(View.GONE);
            } else {
                // Remaining cases: status 5 shows ys and hides sh; 6 shows the remarks like status
                // 2 and reopens input; any other status except 3 stays editable, and 3 falls
                // through as read-only.
                if (prescriptionStatus == 5) {
                    findViewById(R.id.ys).setVisibility(View.VISIBLE);
                    findViewById(R.id.sh).setVisibility(View.GONE);
                } else if (prescriptionStatus == 6) {
                    TextView remark1 = findViewById(R.id.remarks);
                    TextView remark2 = findViewById(R.id.remarks2);
                    remark1.setText(JsonUtil.getString(jsonData, "remarks"));
                    remark2.setText(JsonUtil.getString(jsonData, "remarks"));
                    findViewById(R.id.auditArea).setVisibility(View.VISIBLE);
                    findViewById(R.id.shbtg1).setVisibility(View.VISIBLE);
                    showDiagnosisInput();
                    needsReview = true;
                    okTextView.setText("重新提交");
                } else if (prescriptionStatus != 3) {
                    needsReview = true;
                }
            }
        }

        // Patient data is cached in fields so submit and the finish results can send it even when
        // the edit form is read-only.
        patientName = JsonUtil.getString(jsonData, "name");
        patientAge = JsonUtil.getString(jsonData, "age");
        patientSexName = JsonUtil.getString(jsonData, "sexName");
        createTimeText = JsonUtil.getString(jsonData, "createTimeStr");
        patientSex = JsonUtil.getInt(jsonData, "sex");

        this.doctorName = JsonUtil.getString(jsonData, "doctorName");

        ageEdit = findViewById(R.id.erx_age_edit);

        // Inflating the stub adds erx_name_edit, erx_age_edit and erx_sex, which is why they are
        // looked up again right after.
        inflateEditForm();

        nameEdit = findViewById(R.id.erx_name_edit);
        ageEdit = findViewById(R.id.erx_age_edit);
        sexView = findViewById(R.id.erx_sex);
        if (!TextUtils.isEmpty(patientName)) {
            nameEdit.setText(patientName);
        }

        // The stored sex text is shown only when both a name and a non-zero code came back, so a 0
        // code leaves the layout's placeholder.
        if (!TextUtils.isEmpty(patientSexName) && patientSex != 0) {
            sexView.setText(JsonUtil.getString(jsonData, "sexName"));
        }
        // The sex row opens the dialog even in read-only states; only the diagnosis and drug list
        // are locked.
        findViewById(R.id.erx_sex_parent).setOnClickListener(v -> showSexDialog());// 选择性别

        if (!TextUtils.isEmpty(patientAge)) {
            ageEdit.setText(patientAge);
        }

        // Read-only path: drugs locked, input hidden, diagnosis shown as plain "临床诊断：" text, and
        // stamps shown if the server sent any.
        if (!needsReview) {
            drugsLocked = true;
            hideDiagnosisInput();

            String preliminary = JsonUtil.getString(jsonData, "preliminary");

            TextView preliminaryTv = findViewById(R.id.preliminary_tv);
            preliminaryTv.setText("临床诊断：" + preliminary);
            preliminaryTv.setVisibility(View.VISIBLE);

            // The sign form is inflated when at least one of the three stamps is non-blank; with
            // none, the signer names below are skipped as well.
            if (!TextUtils.isEmpty(stampBase64) || !TextUtils.isEmpty(reviewBase64) || !TextUtils
                    .isEmpty(pharmacistBase64)) {
                // 有一个存在，就填充签名表单
                inflateSignForm();
                // Each stamp fills its own image; a blank or undecodable one leaves that image
                // unchanged.
                loadStampImage(R.id.sign, stampBase64);
                loadStampImage(R.id.sign2, pharmacistBase64);
                loadStampImage(R.id.sign3, reviewBase64);

                // This local only decides whether the department row is shown; the department
                // field is set further down for every path.
                String department = JsonUtil.getString(jsonData, "department");
                if (!TextUtils.isEmpty(department)) {
                    TextView departmentTv = findViewById(R.id.department);
                    findViewById(R.id.department_parent).setVisibility(View.VISIBLE);
                    departmentTv.setText(department);
                }
            }

            // Names are written only into an inflated sign form, because the name views live
            // inside it.
            if (isSignFormInflated()) {
                ((TextView) findViewById(R.id.doctorName)).setText(doctorName);
                ((TextView) findViewById(R.id.ysName)).setText(JsonUtil.getString(jsonData, "auditPharmacistName"));
                ((TextView) findViewById(R.id.cheYsName)).setText(
                        JsonUtil.getString(jsonData, "reviewPharmacistName"));
            }

        } else {

            // Editable path: the prefilled diagnosis comes from the launching JSON for non-"xkf"
            // types, from the response when no type was given, and is left empty for
            // interrogations.
            if (requestType != null) {

                if (isInterrogation) {
                    setTitleAction("保存为常用", v -> saveAsCommonPrescription());
                } else {
                    if (prescriptionJson != null) {
                        ((TextView) findViewById(R.id.preliminary)).setText(
                                JsonUtil.getString(prescriptionJson, "clinicalDiagnosis"));
                    }
                }

            } else {
                ((TextView) findViewById(R.id.preliminary)).setText(JsonUtil.getString(jsonData, "preliminary"));
            }

            // 显示诊断输入表单
            showDiagnosisInput();
        }

        // Stored for submit and the finish result, whichever path was taken above.
        department = JsonUtil.getString(jsonData, "department");
        orderId = JsonUtil.getString(jsonData, "orderId");
        ((TextView) findViewById(R.id.orderId)).setText(orderId);

        // A positive value makes submit send it as "id"; 0 submits without one.
        diagnosticAdviceId = JsonUtil.getInt(jsonData, "diagnosticAdviceId");

        // drugList is empty at this point, since this runs once, so it ends up holding exactly the
        // response's prescriptionList.
        addDrugs(JsonUtil.getObjectList(jsonData, "prescriptionList"));

        refreshDrugList();

        // Listeners are set on every path; in read-only states the add and ok views were hidden
        // earlier, so they cannot be tapped.
        findViewById(R.id.addyao).setOnClickListener(v -> openDrugSelector());

        findViewById(R.id.ok).setOnClickListener(v -> submit());

        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty lists are ignored, leaving drugList as it was.
     */
    private void addDrugs(List<JSONObject> drugs) {
        if (drugs != null && !drugs.isEmpty()) {
            this.drugList.addAll(drugs);
        }
    }

    /**
     * Single source for the drug rows, the ids excluded in the picker, the submit "list" payload
     * and the drug summary in the recommendation result.
     */
    private final List<JSONObject> drugList = new ArrayList<>();

    /**
     * Rebuilds every row from drugList on each call, so views never carry state beyond what the
     * JSON objects hold.
     */
    private void refreshDrugList() {

        // Tips show only when there are drugs and status is 0, and hide otherwise.
        setTipsVisible(!drugList.isEmpty() && prescriptionStatus == 0);

        LinearLayout listLayout = findViewById(R.id.prescriptionList);
        View emptyView = findViewById(R.id.noPrescription);
        // On empty, the old rows are not removed, only hidden, and noPrescription is shown
        // instead.
        if (drugList.isEmpty()) {
            listLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listLayout.removeAllViews();
            for (JSONObject drug : drugList) {
                View itemView = LayoutInflater.from(ErxActivity.this).inflate(R.layout.prescription_erx_drug_item,
                        listLayout,
                        false);
                ((TextView) itemView.findViewById(R.id.name)).setText(JsonUtil.getString(drug, "name"));
                ((TextView) itemView.findViewById(R.id.norms)).setText(JsonUtil.getString(drug, "specification"));

                // For an amount of 2 this gives " x2"; a missing amount comes out as whatever
                // JsonUtil.getInt returns for it.
                String amountText = " x" + String.valueOf(JsonUtil.getInt(drug, "amount"));
                ((TextView) itemView.findViewById(R.id.amount)).setText(amountText);

                // number is read as a double, so with instructions "A", number 2, unit "片" and
                // usage "B" the text is "用法：A，每次2.0片，B".
                String instructionsText = "用法：" + JsonUtil.getString(drug, "instructions")
                        + "，每次"
                        + JsonUtil.getDouble(drug, "number")
                        + JsonUtil.getString(drug, "unit")
                        + "，"
                        + JsonUtil.getString(drug, "usage");
                // Stock state is checked only when the drug carries skuStock; without it the stock
                // notice is hidden and modify keeps its layout visibility.
                if (drug.has("skuStock")) {

                    int skuStock = JsonUtil.getInt(drug, "skuStock");
                    boolean statusUp = JsonUtil.getBoolean(drug, "statusUp");
                    // Modify is offered only when stock is above 0 and the item is listed.
                    // Otherwise the notice says delisted when statusUp is false, and out of stock
                    // when it is listed with no stock.
                    if (skuStock > 0 && statusUp) {

                        itemView.findViewById(R.id.modify).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.tv_drug_kucun).setVisibility(View.GONE);

                    } else {

                        itemView.findViewById(R.id.modify).setVisibility(View.GONE);
                        itemView.findViewById(R.id.tv_drug_kucun).setVisibility(View.VISIBLE);

                        if (!statusUp) {
                            ((TextView) itemView.findViewById(R.id.tv_drug_kucun)).setText("该商品已下架");
                        } else {
                            ((TextView) itemView.findViewById(R.id.tv_drug_kucun)).setText("该商品无货");
                        }
                    }
                } else {
                    itemView.findViewById(R.id.tv_drug_kucun).setVisibility(View.GONE);
                }
                ((TextView) itemView.findViewById(R.id.instructions)).setText(instructionsText);
                // remove(Object) matches by equals, which JSONObject inherits from Object, so each
                // row removes only its own entry even if another has the same content.
                itemView.findViewById(R.id.delete).setOnClickListener((v) -> {
                    drugList.remove(drug);
                    refreshDrugList();
                });
                // The drug editor answers under 503, where the edited copy replaces the entry with
                // the same itemId.
                itemView.findViewById(R.id.modify).setOnClickListener((v) -> openDrugModifier(drug));
                ((SwipeView) itemView.findViewById(R.id.swipeView)).setEnabled(!drugsLocked);
                ((SwipeView) itemView.findViewById(R.id.swipeView)).setOnSwipeStatusChangeListener(this);
                // The swipe row is disabled while drugsLocked is set, so delete and modify cannot
                // be revealed.
                listLayout.addView(itemView);
            }
            listLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the itemIds already chosen as one comma-joined string, such as "12,34", so the picker
     * can mark them; the result arrives under request code 502.
     */
    private void openDrugSelector() {
        Intent intent = new Intent(this, SelectorDrugActivity.class);
        if (!drugList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (JSONObject it : drugList) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(JsonUtil.getInt(it, "itemId"));
            }
            intent.putExtra("addedIds", builder.toString());
        }
        startActivityForResult(intent, 502);
    }

    /**
     * The drug travels as its JSON text; the edited drug comes back under 503 in the "drug" extra.
     */
    private void openDrugModifier(JSONObject drug) {
        Intent intent = new Intent(this, ModifierDrugActivity.class);
        intent.putExtra("prescription", String.valueOf(drug));
        startActivityForResult(intent, 503);
    }

    /**
     * Routes results by request code: 2010 carries a signing result, 502 drug picker, 0x1111
     * diagnosis picker, 503 drug editor; anything else goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancel, missing data and any status other than "0" all call rollbackPrescriptionState so
        // the saved prescription does not stay half-signed.
        if (requestCode == 2010) {
            if (resultCode == RESULT_CANCELED) {
                showMessage("用户取消操作");
                rollbackPrescriptionState();
            } else if (data == null) {
                showMessage("签名失败");
                rollbackPrescriptionState();
            } else {
                String json = data.getStringExtra("signBack");
                JSONObject result = JsonUtil.parseObject(json);
                String statusCode = JsonUtil.getString(result, "status");
                if ("0".equals(statusCode)) {
                    finishWithPrescription();
                } else {
                    String message = JsonUtil.getString(result, "message");
                    // A blank server message falls back to the text mapped from the status code by
                    // getSignErrorMessage.
                    showMessage(message == null || message.trim().length() == 0 ? getSignErrorMessage(statusCode)
                            : message);
                    rollbackPrescriptionState();
                }
            }
        } else if (requestCode == 502 && resultCode == RESULT_OK && data != null) {
            // Deletions from the picker are applied before the new drug is appended, so one result
            // can both drop and add drugs.
            String deleteIds = data.getStringExtra("deleteIds");
            if (!StringUtils.isEmpty(deleteIds)) {
                String[] list = deleteIds.split(",");
                for (String s1 : list) {
                    // Ids that convert to 0 or less are skipped.
                    int itemId = StringUtils.toInt(s1);
                    if (itemId > 0) {
                        // Searching from the end removes only the last entry with that itemId, one
                        // per listed id.
                        for (int index = drugList.size() - 1; index >= 0; index--) {
                            if (JsonUtil.getInt(drugList.get(index), "itemId") == itemId) {
                                drugList.remove(index);
                                break;
                            }
                        }
                    }
                }
            }
            JSONObject it = JsonUtil.parseObject(data.getStringExtra("drug"));
            if (it != null) {
                // Tags the new drug with this charges list before it goes into the submit payload.
                JsonUtil.putInt(it, "chargesListId", chargesListId);
                drugList.add(it);
            }
            refreshDrugList();
        } else if (requestCode == 0x1111 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("tag_params");
            preliminaryView.setText(name);
        } else if (requestCode == 503 && resultCode == RESULT_OK) {
            //编辑
            JSONObject it = JsonUtil.parseObject(data.getStringExtra("drug"));
            // Replaces the edited drug where its itemId was. For itemIds [7, 9, 11] and an edited
            // 9, the entry at index 1 is removed and the new one inserted at 1; with no match it
            // is appended.
            if (it != null) {
                JsonUtil.putInt(it, "chargesListId", chargesListId);
                int itemId = JsonUtil.getInt(it, "itemId");
                int m = -1;
                for (int i = 0; i < drugList.size(); i++) {
                    if (JsonUtil.getInt(drugList.get(i), "itemId") == itemId) {
                        drugList.remove(i);
                        m = i;
                    }
                }
                if (m == -1) {
                    drugList.add(it);
                } else {
                    drugList.add(m, it);
                }
                refreshDrugList();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dialog index 0 is "男" and 1 is "女", stored as which + 1. patientSex - 1 preselects the
     * current choice; with patientSex 0 it passes -1, which leaves nothing checked.
     */
    public void showSexDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别");
        final String[] items = new String[]{"男", "女"};
        builder.setSingleChoiceItems(items, patientSex - 1, (dialog, which) -> {
            sexView.setText(items[which]);
            patientSex = which + 1;
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Skips null or blank input, and leaves the image unchanged when decoding yields no bitmap.
     */
    private void loadStampImage(int targetViewId, String stampBase64) {
        if (stampBase64 != null && stampBase64.trim().length() > 0) {
            Bitmap bitmap = StringUtils.decodeBase64Bitmap(stampBase64);
            if (bitmap != null) {
                ImageView iv = findViewById(targetViewId);
                iv.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Besides blocking focus and the cursor, clearing the click listener drops the diagnosis
     * picker that showDiagnosisInput attaches. Null targets are ignored.
     */
    private void disableTextEditing(TextView target) {
        if (target != null) {
            target.setCursorVisible(false);
            target.setFocusable(false);
            target.setFocusableInTouchMode(false);
            target.setOnClickListener(null);
        }
    }

    /**
     * Also stores the current text in the field, which submit then sends; an unchanged prefilled
     * name passes.
     */
    public boolean hasPatientName() {
        patientName = nameEdit.getText().toString();
        return !TextUtils.isEmpty(patientName);
    }

    public boolean hasPatientAge() {
        patientAge = ageEdit.getText().toString();
        return !TextUtils.isEmpty(patientAge);
    }

    public boolean hasPatientSex() {
        patientSexName = sexView.getText().toString();
        return !TextUtils.isEmpty(patientSexName);
    }

    /**
     * Electronic prescriptions need a downloaded stamp first. Then it checks diagnosis, drugs and,
     * for editable forms, patient data, posts everything, and on success signs (electronic) or
     * finishes with the recommendation result.
     */
    private void submit() {

        hideKeyboard();

        // Recommendations skip the stamp check; electronic prescriptions without a stamp get the
        // certificate download dialog instead.
        if (!isElectronicPrescription() || BJCASDK.getInstance().existsStamp(this)) {

            // 提交CRM数据
            TextView preliminaryView = findViewById(R.id.preliminary);
            String preliminary = preliminaryView.getText().toString();
            // Whitespace-only diagnosis is rejected, and the field gets focus.
            if (preliminary.trim().length() == 0) {
                preliminaryView.requestFocus();
                showMessage("临床诊断不能为空！");
            } else if (drugList.isEmpty()) {
                showMessage("请添加建议用药");
            } else {
                // isEditFormInflated is true once the edit form is inflated, which showPrescription
                // always does. Patient fields are required only when the form is editable.
                if (needsReview && isEditFormInflated()) {
                    if (!hasPatientName()) {
                        showMessage("请填写姓名");
                        return;
                    } else if (!hasPatientAge()) {
                        showMessage("请填写年龄");
                        return;
                    } else if (!hasPatientSex()) {
                        showMessage("请选择性别");
                        return;
                    }
                }
                // Recorded before the request so the same moment is sent to the server and shown
                // as dateText in the finish result.
                submitTime = System.currentTimeMillis();

                // Electronic prescriptions and recommendations post to different endpoints with
                // the same parameters.
                String apiPath = isElectronicPrescription() ? "submitDiagnosticAdviceNew" : "submitRecommendNEW";

                Map<String, String> params = getApiParams();
                if (diagnosticAdviceId > 0) {
                    params.put("id", String.valueOf(diagnosticAdviceId));
                }
                params.put("chargesListId", String.valueOf(chargesListId));
                params.put("preliminary", preliminary);
                // department, name, age and orderId are sent as cached, which may be the load-time
                // values when the edit form was not checked.
                params.put("department", department);
                params.put("name", patientName);
                params.put("age", patientAge);
                params.put("sex", String.valueOf(patientSex));

                params.put("prescriptionType", String.valueOf(prescriptionType));
                params.put("diagnosticAdviceTimeValue", String.valueOf(submitTime));

                params.put("orderId", orderId);

                // The whole current drugList goes as one JSON array string.
                params.put("list", JsonUtil.toJsonString(drugList));
                // 获取到id，就是编辑状态
                if (prescriptionId > 0 && isEditMode) {
                    params.put("prescriptionId", String.valueOf(prescriptionId));// 处方单ID
                }
                showLoading();
                // This overload hands back the raw response text, which is parsed here so a failed
                // save can still read its "data" list.
                request(apiPath, params, (responseText) -> {
                    hideLoading();
                    JSONObject result = JsonUtil.parseObject(responseText);
                    String message = JsonUtil.getString(result, "msg");
                    if (JsonUtil.getBoolean(result, "result")) {
                        if (isElectronicPrescription()) {
                            JSONObject jsonData = JsonUtil.getObject(result, "data");
                            // Kept for rollbackPrescriptionState and the finish result, since
                            // signing happens after this callback returns.
                            savedPrescriptionId = JsonUtil.getInt(jsonData, "prescriptionId");
                            signPrescription(jsonData);
                        } else {
                            JSONObject jsonData = JsonUtil.getObject(result, "data");
                            finishWithRecommendation(JsonUtil.getInt(jsonData, "recommendedMedicationId"),
                                    JsonUtil.getInt(jsonData, "autoSubmit"));
                        }
                    } else {

                        showMessage(message, "保存诊断建议失败");

                        // On failure the server can send back a corrected drug list, which
                        // replaces drugList entirely; an empty or missing list leaves it as it
                        // was.
                        List<JSONObject> data = JsonUtil.getObjectList(result, "data");
                        if (data != null && data.size() > 0) {
                            drugList.clear();
                            addDrugs(data);
                            refreshDrugList();
                        }
                    }
                });

            }
        } else {
            new android.app.AlertDialog.Builder(ErxActivity.this).setTitle("未下载证书")
                    .setMessage("您还未下载证书，不能开具电子处方。")
                    .setPositiveButton("下载证书", (dialog, which) -> {
                        // Starts the SDK's certificate flow with the CRM client id; the
                        // prescription is not submitted.
                        BJCASDK.getInstance().startUrl(ErxActivity.this, CrmConfig.getClientId(), 1);
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Signing needs both a non-blank uniqueId and clientId from the response; without them only
     * "签名失败" is shown and nothing is rolled back.
     */
    private void signPrescription(JSONObject result) {
        String uniqueID = JsonUtil.getString(result, "uniqueId");
        String clientId = JsonUtil.getString(result, "clientId");
        if (uniqueID == null || uniqueID.trim().length() == 0 || clientId == null || clientId.trim()
                .length() == 0) {
            showMessage("签名失败");
        } else {
            BJCASDK.getInstance().signRecipe(this, clientId, uniqueID);
        }
    }

    /**
     * Result type 8 for a signed prescription, carrying patient, doctor, formatted submit date,
     * department and the saved prescription id.
     */
    private void finishWithPrescription() {
        JSONObject data = new JSONObject();
        JsonUtil.putInt(data, "type", 8);
        JsonUtil.putString(data, "name", patientName);
        JsonUtil.putInt(data, "inquiringID", chargesListId);
        JsonUtil.putString(data, "doctorName", doctorName);
        JsonUtil.putString(data, "dateText", DateUtil.formatChineseDate(submitTime));
        JsonUtil.putString(data, "department", department);
        JsonUtil.putInt(data, "prescriptionId", savedPrescriptionId);
        setResultAndFinish(data);
    }

    /**
     * Result type 10 for a recommendation. Each drug is reduced to name, specification and amount
     * joined with productUnit, so 2 and "盒" give "2盒"; the drugs key is omitted when the list is
     * empty.
     */
    private void finishWithRecommendation(int recommendedMedicationId, int autoSubmit) {
        JSONObject data = new JSONObject();
        JsonUtil.putInt(data, "type", 10);
        JsonUtil.putString(data, "name", patientName);
        JsonUtil.putInt(data, "inquiringID", chargesListId);
        JsonUtil.putInt(data, "recommendId", recommendedMedicationId);
        JsonUtil.putInt(data, "autoSubmit", autoSubmit);
        JsonUtil.putInt(data, "prescriptionId", savedPrescriptionId);
        List<JSONObject> drugs = new ArrayList<>();
        if (!drugList.isEmpty()) {
            for (JSONObject it : drugList) {
                JSONObject drug = new JSONObject();
                JsonUtil.putString(drug, "name", JsonUtil.getString(it, "name"));
                JsonUtil.putString(drug, "specification", JsonUtil.getString(it, "specification"));
                JsonUtil.putString(drug,
                        "amount",
                        JsonUtil.getInt(it, "amount") + JsonUtil.getString(it, "productUnit"));
                drugs.add(drug);
            }
            JsonUtil.putObjectList(data, "drugs", drugs);
        }
        setResultAndFinish(data);
    }

    /**
     * A null data still returns RESULT_OK, just without the "data" extra.
     */
    private void setResultAndFinish(JSONObject data) {
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtra("data", data.toString());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Maps signing status codes to user messages; any code not listed gives "签名失败".
     */
    private String getSignErrorMessage(String code) {
        if ("0".equals(code)) {
            return "操作成功";
        } else if ("2001".equals(code)) {
            return "网络异常";
        } else if ("2002".equals(code)) {
            return "二维码解析错误";
        } else if ("3000".equals(code)) {
            return "用户取消操作";
        } else if ("003x070".equals(code)) {
            return "当前待签数据状态异常，请联系管理员查询原因";
        } else if ("004x001".equals(code)) {
            return "用户证书异常（请重新下载或找回）";
        } else if ("004x009".equals(code)) {
            return "用户证书被停用";
        } else if ("004x030".equals(code)) {
            return "用户证书已过期（请进行证书更新）";
        } else if ("002x033".equals(code)) {
            return "用户证书已被注销";
        } else if ("002x039".equals(code)) {
            return "当前设备不是用户绑定的设备（请进行证书找回）";
        } else {
            return "签名失败";
        }
    }

    /**
     * Sends savedPrescriptionId with no callback, so the outcome is neither awaited nor reported.
     */
    private void rollbackPrescriptionState() {
        Map<String, String> params = getApiParams();
        params.put("prescriptionId", String.valueOf(savedPrescriptionId));
        request("prescriptionStateRollbackNew", params);
    }

    /**
     * 处方审核(通过/驳回)
     */
    private void auditPrescription(int auditedId, int status) {
        // Statuses 2 and 6 require a reason from the input dialog before submitting; 1 and 5
        // submit at once with empty remarks; any other value does nothing.
        if (status == 2 || status == 6) {//审核不通过
            //驳回原因，必填
            DialogHelper.showInputDialog(this,
                    "审核意见",
                    "",
                    "审核不通过的原因不能为空",
                    "取消",
                    null,
                    "确定",
                    rejectRemark -> submitAudit(String.valueOf(auditedId), status, rejectRemark));
        } else if (status == 1 || status == 5) {//审核通过
            submitAudit(String.valueOf(auditedId), status, "");
        }
    }

    /**
     * Posts the audit decision. An approval goes on to signing with the audit response; a
     * rejection just closes the screen.
     */
    private void submitAudit(String auditedId, int status, String remarks) {
        Map<String, String> param = getApiParams();
        // The audited prescription's id, under the key that ScanExrActivity's audit sends too.
        param.put("prescriptionId", auditedId);
        param.put("prescriptionStatus", String.valueOf(status));
        param.put("remarks", remarks);

        showLoading();

        request("prescriptionAuditNew", param, (isOK, message, result) -> {
            hideLoading();
            if (isOK) {
                if (status == 1 || status == 5) {
                    // Rollback and the finish result then refer to the audited prescription, since
                    // no submit ran to set this id.
                    savedPrescriptionId = prescriptionId;
                    signPrescription(result);
                } else {
                    finish();
                }
            } else {
                showMessage(message, "审核失败");
            }
        });
    }

    /**
     * Only available for interrogations; needs a diagnosis and at least one drug. On success the
     * title button is greyed and made unclickable so it cannot be saved twice.
     */
    private void saveAsCommonPrescription() {
        String preliminary = preliminaryView.getText().toString();
        if (TextUtils.isEmpty(preliminary)) {
            showMessage("临床诊断不能为空");
        } else if (drugList.isEmpty()) {
            showMessage("建议用药不能为空");
        } else {
            Map<String, String> params = getApiParams();
            params.put("detailsJson", JsonUtil.toJsonString(drugList));
            params.put("clinicalDiagnosis", preliminary);
            params.put("prescriptionType", String.valueOf(prescriptionType));
            request("saveUserCommonPrescription", params, (isOK, message, result) -> {
                if (isOK) {
                    showMessage("保存成功");
                    // setRightButtonText returns the title button's TextView, which is restyled
                    // here instead of being hidden.
                    TextView okText = setRightButtonText("已存为常用");
                    okText.setTextColor(DeviceUtil.getColorById(this, R.color.gray3));
                    okText.setClickable(false);
                } else {
                    showMessage(message, "保存失败，请重试");
                }
            });
        }
    }

    /**
     * Opens the editable layout: diagnosis box, tips, add and ok shown, prescription tips hidden.
     * Tapping the diagnosis opens the picker, whose answer arrives under 0x1111.
     */
    public void showDiagnosisInput() {
        preliminaryBox.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.VISIBLE);
        addDrugView.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);

        prescriptionTipsView.setVisibility(View.GONE);

        preliminaryView.setOnClickListener(v1 -> {
            Intent i = new Intent(this, ClinicalDiagnosisActivity.class).putExtra("tag_params",
                    preliminaryView.getText().toString());
            startActivityForResult(i, 0x1111);
        });
    }

    /**
     * Mirror of showDiagnosisInput for read-only states; it does not clear the diagnosis click
     * listener.
     */
    public void hideDiagnosisInput() {
        addDrugView.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        preliminaryBox.setVisibility(View.GONE);

        prescriptionTipsView.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
    }

    /**
     * prescription_tips and erx_tips are toggled together here, unlike in show/hideDiagnosisInput,
     * where they take opposite states.
     */
    public void setTipsVisible(boolean visible) {
        if (visible) {
            prescriptionTipsView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
        } else {
            prescriptionTipsView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }
    }


    /**
     * ViewStub.inflate removes the stub from its parent, so calling this a second time throws
     * IllegalStateException.
     */
    public void inflateEditForm() {
        editFormStub.inflate();
    }

    public void inflateSignForm() {
        signFormStub.inflate();
    }

    /**
     * ViewStub.inflate removes the stub from its parent, so a null parent means "already
     * inflated".
     */
    public boolean isSignFormInflated() {
        return signFormStub.getParent() == null;
    }

    public boolean isEditFormInflated() {
        return editFormStub.getParent() == null;
    }


    /**
     * Rows that have been swiped open, kept so opening one can close the others.
     */
    protected ArrayList<SwipeView> swipeViews = new ArrayList<>();

    /**
     * 关闭其他已打开的条目，并记录当前条目
     */
    @Override
    public void onSwipeOpened(SwipeView swipeView) {
        // Keeps at most one row open: every other recorded row is closed when a new one opens.
        for (int i = 0; i < swipeViews.size(); i++) {
            if (swipeViews.get(i) != swipeView) {
                SwipeView swipeViewTemp = swipeViews.get(i);
                swipeViewTemp.close();
            }
        }
        // Each SwipeView is recorded once, so repeated opens do not grow the list.
        if (!swipeViews.contains(swipeView)) {
            swipeViews.add(swipeView);
        }
    }

    /**
     * Moving and closing need no handling; only openings are tracked.
     */
    @Override
    public void onSwipeMoving(SwipeView swipeView) {

    }

    @Override
    public void onSwipeClosed(SwipeView swipeView) {

    }
}
