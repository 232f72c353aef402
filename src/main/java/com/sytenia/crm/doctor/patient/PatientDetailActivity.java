/*
 * Shows one patient's details for an inquiry, loaded from getPatientDetail using the id and
 * patientId intent extras. From here the user can go to editing, grouping, medical records,
 * pricing and chat. onCreate reads the ids, wires the fixed buttons and calls loadDetail.
 * showDetail stores the response in patientJson and runs six renderers over it before revealing
 * the root view. The edit, tag and record-generation buttons pass patientJson's current text to
 * the next screen, so before the first load they pass "null". Later resumes reload the details.
 * The message button runs a certification check, then a charges-list check, then IM login before
 * it opens a chat.
 */
package com.sytenia.crm.doctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.crm.doctor.erm.ERMDetailActivity;
import com.sytenia.crm.doctor.erm.ERMGenerateActivity;
import com.sytenia.crm.doctor.erm.ERMListActivity;
import com.sytenia.crm.doctor.inquiry.InquiryActivity;
import com.sytenia.crm.doctor.reg.FiveSuccessActivity;
import com.sytenia.crm.doctor.reg.InfoActivity;
import com.sytenia.crm.doctor.reg.SuccessActivity;
import com.sytenia.crm.doctor.service.CustomPriceSettingActivity;
import com.sytenia.service.CrmConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PatientDetailActivity extends BaseActivity {

    /**
     * Starts hidden and is shown only at the end of showDetail, so half-filled views are never
     * visible.
     */
    private View rootView;
    /**
     * From the id extra; sent as inquiringId to the charges endpoints and as id to the detail
     * request and the edit screens.
     */
    private int inquiryId;
    private int patientId;
    private boolean firstResume = true;
    /**
     * Latest getPatientDetail response with inquiringPatientId and patientId written into it; null
     * until the first successful load.
     */
    private JSONObject patientJson;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_detail_activity);
        setTitleText("患者详情");

        inquiryId = getIntExtra("id");
        patientId = getIntExtra("patientId");

        rootView = findViewById(R.id.root);
        rootView.setVisibility(View.GONE);
        // Without a positive inquiry id nothing is wired or loaded, and the screen stays blank
        // because root remains hidden.
        if (inquiryId <= 0) {
            return;
        }

        View sendMsg = findViewById(R.id.btn_sendmessage);
        // The message button is shown only for a positive patientId, since the chat is opened with
        // that id.
        if (patientId > 0) {
            sendMsg.setOnClickListener(l -> checkCertification());
            sendMsg.setVisibility(View.VISIBLE);
        } else {
            sendMsg.setVisibility(View.GONE);
        }
        findViewById(R.id.jbxx).setOnClickListener((View v) -> {
            Intent intent = new Intent(this, UpdatePatientActivity.class);
            // The patient goes to the next screen as JSON text, including the two ids that
            // showDetail added.
            intent.putExtra("patient", String.valueOf(patientJson));
            intent.putExtra("patientId", patientId);
            intent.putExtra("id", inquiryId);
            startActivity(intent);
        });
        findViewById(R.id.jbbq).setOnClickListener((View v) -> {
            Intent intent = new Intent(this, BaseInfoActivity.class);
            intent.putExtra("patient", String.valueOf(patientJson));
            intent.putExtra("patientId", patientId);
            intent.putExtra("id", inquiryId);
            startActivity(intent);
        });

        findViewById(R.id.groupGo).setOnClickListener((View v) -> {
            Intent intent = new Intent(this, GroupAddList.class);
            intent.putExtra("inquiringPatientId", inquiryId);
            startActivity(intent);
        });

        findViewById(R.id.moreZl).setOnClickListener((View v) -> {
            Intent intent = new Intent(this, ERMListActivity.class);
            intent.putExtra("patientId", patientId);
            intent.putExtra("inquiringPatientId", inquiryId);
            startActivity(intent);
        });
        findViewById(R.id.btn_zljl).setOnClickListener((View v) -> {
            // ERMGenerateActivity gets only the JSON text; the ids it needs travel inside it as
            // inquiringPatientId and patientId.
            Intent intent = new Intent(this, ERMGenerateActivity.class);
            intent.putExtra("data", String.valueOf(patientJson));
            startActivity(intent);
        });
        loadDetail();
    }

    private void loadDetail() {
        Map<String, String> params = getApiParams();
        params.put("id", String.valueOf(inquiryId));
        params.put("patientId", String.valueOf(patientId));
        // hideLoading runs first in the callback, before success is checked, so the indicator is
        // cleared on failure too.
        showLoading();
        request("getPatientDetail", params, (boolean success, String message, JSONObject data) -> {
            hideLoading();
            if (success) {
                showDetail(data);
            } else {
                showMessage(message, "加载详情失败");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate's own loadDetail, so skipping it avoids a second load.
        // Every later resume reloads, so edits made on child screens appear.
        if (firstResume) {
            firstResume = false;
        } else {
            loadDetail();
        }
    }

    private void showDetail(JSONObject data) {
        // The response object itself becomes patientJson, so the ids written into it travel to
        // every child screen that receives it.
        patientJson = data;
        JsonUtil.putInt(patientJson, "inquiringPatientId", inquiryId);
        JsonUtil.putInt(patientJson, "patientId", patientId);
        String specialPrice = JsonUtil.getString(data, "specialPrice");
        showSpecialPrice(specialPrice);
        showBaseInfo(data);
        showMedicalHistory(data);
        showGroup(data);
        showRecords(data);
        showPatients(data);

        rootView.setVisibility(View.VISIBLE);
    }

    private void showSpecialPrice(String specialPrice) {
        ((TextView) findViewById(R.id.specialPrice)).setText(specialPrice);
        // For example, specialPrice "50" becomes "¥ 50", and only the ¥ sign (index 0 to 1) is
        // drawn at 0.6 of the normal size.
        SpannableString ss = new SpannableString(String.format("¥ %s", specialPrice));
        ss.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.specialPrice)).setText(ss);
        // The price screen receives patientId as its inquiry_id extra, together with the current
        // specialPrice. The listener is set again on each reload.
        findViewById(R.id.special_price_parent).setOnClickListener(v -> {
            startActivity(new Intent(PatientDetailActivity.this, CustomPriceSettingActivity.class)
                    .putExtra("inquiry_id", patientId).putExtra("special_price", specialPrice));
        });
    }

    private void showBaseInfo(JSONObject data) {
        ImageLoader. loadWithOptions(this,(ImageView) findViewById(R.id.parentPic), JsonUtil.getString(data, "imageUrl"));
        ((TextView) findViewById(R.id.name)).setText(JsonUtil.getString(data, "name"));
        ((TextView) findViewById(R.id.sex)).setText(CrmConfig.genderText(JsonUtil.getInt(data, "sex")));
        ((TextView) findViewById(R.id.age)).setText(CrmConfig.ageText(JsonUtil.getInt(data, "age")));

        // The nickname and mobile rows are hidden when their value is empty, so no labelled blank
        // line shows.
        String nickName = JsonUtil.getString(data, "nickName");
        TextView nickNameEl = findViewById(R.id.nick_name);
        if (!StringUtils.isEmpty(nickName)) {
            nickNameEl.setText("昵称：" + nickName);
            nickNameEl.setVisibility(View.VISIBLE);
        } else {
            nickNameEl.setVisibility(View.GONE);
        }

        String mobile = JsonUtil.getString(data, "patientMobile");
        TextView mobileEl = findViewById(R.id.phone);
        if (!StringUtils.isEmpty(mobile)) {
            mobileEl.setText(mobile);
            mobileEl.setVisibility(View.VISIBLE);
        } else {
            mobileEl.setVisibility(View.GONE);
        }

        String provinceName = JsonUtil.getString(data, "provinceName");
        String cityName = JsonUtil.getString(data, "cityName");
        String countyName = JsonUtil.getString(data, "countyName");
        ((TextView) findViewById(R.id.sheng)).setText(provinceName);
        ((TextView) findViewById(R.id.shi)).setText(cityName);
        ((TextView) findViewById(R.id.qu)).setText(countyName);
        // The region row is hidden only when province, city and county are all empty; if any one
        // is present, the others show as empty text.
        if (StringUtils.isEmpty(provinceName) && StringUtils.isEmpty(cityName) && StringUtils.isEmpty(countyName)) {
            findViewById(R.id.diqu).setVisibility(View.GONE);
        } else {
            findViewById(R.id.diqu).setVisibility(View.VISIBLE);
        }

        String remark = JsonUtil.getString(data, "remarks");
        if (!StringUtils.isEmpty(remark)) {
            ((TextView) findViewById(R.id.remark)).setText(remark);
            findViewById(R.id.remarkBox).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.remarkBox).setVisibility(View.GONE);
        }
    }

    private void showMedicalHistory(JSONObject data) {
        String presentMedicalHistory = JsonUtil.getString(data, "presentMedicalHistory");
        String pastMedicalHistory = JsonUtil.getString(data, "pastMedicalHistory");
        String historyDrugAllergy = JsonUtil.getString(data, "historyDrugAllergy");

        // When all three history fields are empty, nojbbq replaces the jbbqy block. Otherwise each
        // field's box is shown only if its own text is non-empty. For example, with only
        // pastMedicalHistory set, jbbqy shows just pastMedicalHistoryB.
        if (StringUtils.isEmpty(presentMedicalHistory) && StringUtils.isEmpty(pastMedicalHistory) && StringUtils.isEmpty(historyDrugAllergy)) {
            findViewById(R.id.nojbbq).setVisibility(View.VISIBLE);
            findViewById(R.id.jbbqy).setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(presentMedicalHistory)) {
                ((TextView) findViewById(R.id.presentMedicalHistory)).setText(presentMedicalHistory);
                findViewById(R.id.presentMedicalHistoryB).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.presentMedicalHistoryB).setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(pastMedicalHistory)) {
                ((TextView) findViewById(R.id.pastMedicalHistory)).setText(pastMedicalHistory);
                findViewById(R.id.pastMedicalHistoryB).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pastMedicalHistoryB).setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(historyDrugAllergy)) {
                ((TextView) findViewById(R.id.historyDrugAllergy)).setText(historyDrugAllergy);
                findViewById(R.id.historyDrugAllergyB).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.historyDrugAllergyB).setVisibility(View.GONE);
            }

            findViewById(R.id.jbbqy).setVisibility(View.VISIBLE);
            findViewById(R.id.nojbbq).setVisibility(View.GONE);
        }
    }

    private void showGroup(JSONObject data) {
        String groupName = JsonUtil.getString(data, "groupName");
        ((TextView) findViewById(R.id.groupName)).setText(groupName);
    }

    /**
     * Fills recordsBoxList with at most three record rows, taking the records groups in order.
     * totalCount alone decides the empty view and the moreZl link: 0 shows the empty view, and
     * more than 3 shows moreZl. Only the first record of a group gets the group's inquiryTime, so
     * each inquiry's time header appears once. For example, groups of 2 and 2 records show both
     * records of the first group and one of the second.
     */
    private void showRecords(JSONObject data) {
        LinearLayout recordsBoxList = findViewById(R.id.recordsBoxList);
        // Cleared first because each reload on resume runs this again.
        recordsBoxList.removeAllViews();
        int totalCount = JsonUtil.getInt(data, "totalCount");
        if (totalCount == 0) {
            findViewById(R.id.list_empty_view).setVisibility(View.VISIBLE);
            findViewById(R.id.moreZl).setVisibility(View.GONE);
        } else {
            if (totalCount > 3) {
                findViewById(R.id.moreZl).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.moreZl).setVisibility(View.GONE);
            }
            findViewById(R.id.list_empty_view).setVisibility(View.GONE);
            List<JSONObject> list = JsonUtil.getObjectList(data, "records");
            int i = 0;
            if (list != null && !list.isEmpty()) {
                LayoutInflater inflater = getLayoutInflater();
                for (JSONObject include : list) {
                    List<JSONObject> recordList = JsonUtil.getObjectList(include, "recordList");
                    if (recordList != null && !recordList.isEmpty()) {
                        String inquiryTime = JsonUtil.getString(include, "inquiryTime");
                        for (int j = 0; j < recordList.size(); j++) {
                            JSONObject record = recordList.get(j);
                            // Null entries are skipped and do not count toward the three rows.
                            if (record == null) {
                                continue;
                            }
                            View itemView = inflater.inflate(R.layout.erm_list_item, recordsBoxList, false);
                            bindRecordItem(inflater, itemView, record, j == 0 ? inquiryTime : null);
                            recordsBoxList.addView(itemView);
                            i = i + 1;
                            // return leaves both loops at once after the third row.
                            if (i >= 3) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or blank inquiryTime hides the time header. A question row is added only when both
     * questionTitle and reply are non-blank, and a null inflater skips all questions. Tapping the
     * row opens ERMDetailActivity with the record's id.
     */
    public void bindRecordItem(LayoutInflater inflater, View view, JSONObject record, String inquiryTime) {

        //inquiryTime
        TextView tvTime = view.findViewById(R.id.tv_time);
        if (inquiryTime == null || inquiryTime.trim().length() == 0) {
            tvTime.setVisibility(View.GONE);
        } else {
            tvTime.setText(inquiryTime);
            tvTime.setVisibility(View.VISIBLE);
        }

        //updateTime
        Long updateTime = JsonUtil.getLong(record, "updateTime");
        ((TextView) view.findViewById(R.id.time)).setText(DateUtil.formatDateTime(updateTime));

        //questionVos
        LinearLayout questionBox = view.findViewById(R.id.questionVos);
        // Emptied so that only the question rows added below remain in the box.
        questionBox.removeAllViews();
        List<JSONObject> questionVos = JsonUtil.getObjectList(record, "questionVos");
        if (questionVos != null && !questionVos.isEmpty()) {
            if (inflater != null) {
                for (JSONObject qa : questionVos) {
                    String questionTitle = JsonUtil.getString(qa, "questionTitle");
                    if (questionTitle != null && questionTitle.trim().length() != 0) {
                        String reply = JsonUtil.getString(qa, "reply");
                        if (reply != null && reply.trim().length() != 0) {
                            View questionItemView = inflater.inflate(R.layout.erm_list_question_item, questionBox, false);
                            ((TextView) questionItemView.findViewById(R.id.questionTitle)).setText(questionTitle);
                            ((TextView) questionItemView.findViewById(R.id.reply)).setText(reply);
                            questionBox.addView(questionItemView);
                        }
                    }
                }
            }
        }

        //其它
        String hospitalName = JsonUtil.getString(record, "hospitalName");
        String department = JsonUtil.getString(record, "department");
        String doctorName = JsonUtil.getString(record, "doctorName");
        ((TextView) view.findViewById(R.id.hospital_name)).setText(hospitalName);
        ((TextView) view.findViewById(R.id.keshi_name)).setText(department);
        ((TextView) view.findViewById(R.id.physician_name)).setText(doctorName);

        //查看病历
        view.setOnClickListener(v -> startActivity(new Intent(PatientDetailActivity.this, ERMDetailActivity.class)
                .putExtra("id", JsonUtil.getInt(record, "id"))));
    }

    /**
     * Adds one row per patientsList entry, after clearing the list for reloads; each row opens
     * InquiryActivity with its chargeListId.
     */
    private void showPatients(JSONObject data) {
        LinearLayout patientsList = (LinearLayout) findViewById(R.id.patientsList);
        patientsList.removeAllViews();
        List<JSONObject> list = JsonUtil.getObjectList(data, "patientsList");
        if (list != null && !list.isEmpty()) {
            LayoutInflater inflater = getLayoutInflater();
            for (JSONObject record : list) {
                View itemView = inflater.inflate(R.layout.patient_detail_erm_include, patientsList, false);
                bindPatientItem(itemView, record);
                patientsList.addView(itemView);
            }
        }
    }

    private void bindPatientItem(View view, JSONObject patient) {
        ((TextView) view.findViewById(R.id.describe)).setText(JsonUtil.getString(patient, "describe"));
        ((TextView) view.findViewById(R.id.adviceWayName)).setText(JsonUtil.getString(patient, "adviceWayName"));
        ((TextView) view.findViewById(R.id.createTimeStr)).setText(JsonUtil.getString(patient, "createTimeStr"));
        ((TextView) view.findViewById(R.id.amount)).setText(JsonUtil.getIntString(patient, "amount"));

        int chargeListId = JsonUtil.getInt(patient, "chargeListId");
        view.setOnClickListener(v -> {
            Intent intent = new Intent(PatientDetailActivity.this, InquiryActivity.class);
            intent.putExtra("id", chargeListId);
            startActivity(intent);
        });
    }

    public void checkCertification() {
        int certification = com.sytenia.service.LoginSession.getAuditThreeStatus();
        int filing = com.sytenia.service.LoginSession.getAuditFiveStatus();
        // Certification states 1, 2 and 4 get the certification prompt instead of chat. Confirming sends
        // states 1 and 4 to InfoActivity and the rest by filing state (1 or 2); other states do nothing.
        if (certification != 1 && certification != 2 && certification != 4) {
            checkChargesList();
        } else {
            com.sytenia.service.DialogHelper.showInputDialog(PatientDetailActivity.this, "提示",
                    "通过医生认证即可开通此功能，是否前去认证", "", "取消",
                    null, "确定", v -> {
                        // For example, certification 2 with filing 2 opens FiveSuccessActivity on
                        // confirm, while certification 2 with filing 3 opens nothing.
                        if (certification == 1 || certification == 4) {
                            Intent intent = new Intent(this, InfoActivity.class);
                            startActivity(intent);
                        } else if (filing == 1) {
                            Intent intent = new Intent(this, SuccessActivity.class);
                            startActivity(intent);
                        } else if (filing == 2) {
                            Intent intent = new Intent(this, FiveSuccessActivity.class);
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * The server's answer picks one of three paths. On success, data is shown as a confirmation,
     * and confirming calls addChargesList. A failure with a blank message goes straight to IM
     * login and chat. A failure with a message shows it, and confirming leads to the same login
     * and chat. ensureImLogin always comes before the chat, and its failure callback shows a
     * message instead.
     */
    private void checkChargesList() {
        Map<String, String> params = getApiParams();
        params.put("inquiringId", String.valueOf(inquiryId));
        request("isExistChargesListByInquiringId", params, (boolean success, String message, String data) -> {
            if (success) {
               com.sytenia.service.DialogHelper.showInputDialog(PatientDetailActivity.this, "提示",
                        data, "", "取消",
                        null, "确定", v -> {
                            addChargesList();
                        });
            } else if ( message== null || message.trim().length() == 0) {
                // The chat is opened with patientId as the IM account, whereas the new-patient
                // list uses the row's imAccount.
                com.sytenia.service.NimInquiryHelper.ensureImLogin(this,
                        ()->{com.sytenia.service.NimInquiryHelper.startChatWithUser(this, String.valueOf(patientId));},
                        ()->{ showMessage("审核不通过暂不能与患者沟通");});
            } else {
                com.sytenia.service.DialogHelper.showInputDialog(PatientDetailActivity.this, "提示",
                        message, "", "取消",
                        null, "确定", v -> {
                            com.sytenia.service.NimInquiryHelper.ensureImLogin(this,
                                    ()->{com.sytenia.service.NimInquiryHelper.startChatWithUser(this, String.valueOf(patientId));},
                                    ()->{ showMessage("审核不通过暂不能与患者沟通");});
                        });

            }
        });
    }

    /**
     * Creates the charges list for this inquiry. Only on success does it go on to IM login and
     * chat; otherwise the server's message, or a default text, is shown.
     */
    private void addChargesList() {
        Map<String, String> params = getApiParams();
        params.put("inquiringId", String.valueOf(inquiryId));
        request("addChargesListByInquiring", params, (boolean success, String message, String data) -> {
            if (success) {
                com.sytenia.service.NimInquiryHelper.ensureImLogin(this,
                        ()->{com.sytenia.service.NimInquiryHelper.startChatWithUser(this, String.valueOf(patientId));},
                        ()->{ showMessage("审核不通过暂不能与患者沟通");});
            } else {
                showMessage(message, "请求失败");
            }
        });
    }
}
