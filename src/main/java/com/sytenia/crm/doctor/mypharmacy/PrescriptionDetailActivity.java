/*
 * Shows one prescription or recommendation fetched by id, with its diagnosis and drug rows, and
 * offers one action chosen from the launch extras. When "type" is 1, "flag" picks the action: 1
 * allows editing in PrescriptionAddAndEditActivity, 2 offers adding to the doctor's common list
 * unless doctorAddFlag is positive, and other values offer nothing. Any other type offers to use
 * the entry for inquiry inquiringId through ErxActivity, blocked by a risk check result the caller
 * passes in. onResult keeps the raw response so the editor and ErxActivity get the same JSON the
 * screen shows.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.crm.doctor.prescription.ErxActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

import org.json.JSONObject;

public class PrescriptionDetailActivity extends BaseListActivity {

    /**
     * Id sent to the detail endpoint, reused when adding to the common list, and passed to
     * ErxActivity as prescriptionId.
     */
    private int recordId;
    private int prescriptionId;
    /**
     * Picks the endpoint (3 reads history details, any other value uses getPrescriptionById) and,
     * when type is 1, the action. It is also forwarded to ErxActivity.
     */
    private int listFlag;
    private String prescriptionJson;
    // 标记药方是否符合风险控制
    public boolean prescriptionChecked = false;
    // 如果药方违规了，提示的信息
    public String tipMessage = isElectronicPrescription() ? "一个问诊单只能开具一个" + "处方" : "一个问诊单只能开具一个" + "推荐";
    private int inquiringId;
    private int doctorAddFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.mypharmacy_detail_activity;
    }

    @Override
    protected void initViews() {
        setTitleText(isElectronicPrescription() ? "查看处方" : "查看推荐");

        recordId = getIntExtra("id");
        int type = getIntExtra("type");
        listFlag = getIntExtra("flag");
        // doctorAddFlag is read only for type 1 with flag 2. The inquiry id and check result are
        // read only when type is not 1, which is the only branch that wires usePrescription.
        if(type == 1) {
            if (listFlag == 2) {
                doctorAddFlag = getIntExtra("doctorAddFlag");
            }
        } else {
            inquiringId = getIntExtra("inquiringId");
            prescriptionChecked = getBooleanExtra("checkPrescriptionResult");
            if (!prescriptionChecked) {
                String message = getStringExtra("checkPrescriptionMessage");
                if(!StringUtils.isEmpty(message)) {
                    tipMessage = message;
                }
            }
        }

        Button addToCommonPrescription = (Button) findViewById(R.id.btn_add2common_prescription);
        if(type == 1) {
            if(listFlag == 1) {
                setTitleAction("编辑", v -> openEditPrescription());

                addToCommonPrescription.setVisibility(View.GONE);
            } else if(listFlag == 2)  {
                // A positive doctorAddFlag hides the add button.
                if(doctorAddFlag > 0) {
                    addToCommonPrescription.setVisibility(View.GONE);
                } else {
                    addToCommonPrescription.setText(isElectronicPrescription() ? "加入常用处方" : "加入常用推荐");
                    addToCommonPrescription.setOnClickListener(v -> addToCommonPrescription());
                    addToCommonPrescription.setVisibility(View.VISIBLE);
                }
            } else {// 历史处方等不显示添加常用处方按钮
                addToCommonPrescription.setVisibility(View.GONE);
            }
        } else {
            addToCommonPrescription.setText(isElectronicPrescription() ? "使用该处方" : "使用该推荐");
            addToCommonPrescription.setOnClickListener(v -> usePrescription());
            addToCommonPrescription.setVisibility(View.VISIBLE);
        }

        ImageView rp = (ImageView) findViewById(R.id.rp);
        if(isElectronicPrescription()) {
            rp.setVisibility(View.VISIBLE);
        } else {
            rp.setVisibility(View.GONE);
        }
    }

    @Override
    public String getUrl() {
        return listFlag == 3 ? (isElectronicPrescription() ? "historicalPrescriptionDetails" : "historyRecommendedPrescriptionDetail") : "getPrescriptionById";
    }

    @Override
    public Map<String, String> getApiParams() {
        Map<String, String> params = getLoginParams();
        params.put("id", String.valueOf(recordId));
        return params;
    }

    @Override
    protected String getListKey() {
        return "details";
    }

    @Override
    public void onResult(JSONObject response) {
        ImageView rp = (ImageView) findViewById(R.id.rp);
        if(isElectronicPrescription()) {
            rp.setVisibility(View.VISIBLE);
        } else {
            rp.setVisibility(View.GONE);
        }
        // The whole response is kept as a string, so editing and using the entry both start from
        // exactly what was loaded. The rows are looked up under the "details" key that getListKey
        // returns.
        prescriptionJson = String.valueOf(response);
        prescriptionId = JsonUtil.getInt(response, "prescriptionId");
        TextView textView = (TextView) findViewById(R.id.tv_lczd_content);
        String clinicalDiagnosis = JsonUtil.getString(response, "clinicalDiagnosis");
        textView.setText(clinicalDiagnosis);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.mypharmacy_detail_item;
    }

    @Override
    public void bindItem(View contentView, JSONObject data) {
        TextView nameTextView = (TextView) contentView.findViewById(R.id.name);
        nameTextView.setText(JsonUtil.getString(data, "name"));
        TextView specTextView = (TextView) contentView.findViewById(R.id.specification);
        specTextView.setText(JsonUtil.getString(data, "specification"));
        TextView amountTextView = (TextView) contentView.findViewById(R.id.amount);
        amountTextView.setText(JsonUtil.getDoubleString(data, "amount"));
        TextView productUnitTextView = (TextView) contentView.findViewById(R.id.productUnit);
        productUnitTextView.setText(JsonUtil.getString(data, "productUnit"));
        TextView instructionsTextView = (TextView) contentView.findViewById(R.id.instructions);
        instructionsTextView.setText(JsonUtil.getString(data, "instructions"));
        TextView numberTextView = (TextView) contentView.findViewById(R.id.number);
        numberTextView.setText(JsonUtil.getDoubleString(data, "number"));
        TextView unitTextView = (TextView) contentView.findViewById(R.id.unit);
        unitTextView.setText(JsonUtil.getString(data, "unit"));
        TextView usageTextView = (TextView) contentView.findViewById(R.id.usage);
        usageTextView.setText(JsonUtil.getString(data, "usage"));
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    /**
     * Adds by recordId and closes on success without setting a result code. A failure shows the
     * server message or a fallback.
     */
    private void addToCommonPrescription() {
        Map<String, String> params = getLoginParams();
        params.put("id", String.valueOf(recordId));
        request("addToDoctorCommonPrescription", params, (success, msg, data) -> {
            if (success) {
                finish();
            } else {
                showMessage(msg, "加入失败");
            }
        });
    }

    private void openEditPrescription() {
        Intent intent = new Intent(this, PrescriptionAddAndEditActivity.class);
        intent.putExtra("data", prescriptionJson);
        startActivityForResult(intent, 111);
    }

    private void usePrescription() {
        // A failed check blocks use and shows tipMessage. Otherwise ErxActivity gets the list
        // flag, the inquiry id, the record id and the raw JSON.
        if (!prescriptionChecked) {
            showMessage(tipMessage);
        } else {
            Intent intent = new Intent(this, ErxActivity.class);
            intent.putExtra("flag", listFlag);
            intent.putExtra("id", inquiringId);
            intent.putExtra("prescriptionId", recordId);
            intent.putExtra("type", "lb");
            intent.putExtra("jsondata", prescriptionJson);
            startActivityForResult(intent, 5021);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor saved, so reload to match the server.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            refresh();
        } else if(requestCode == 5021 && resultCode == Activity.RESULT_OK) {// 使用此处方
            // ErxActivity's result intent is passed unchanged to this screen's caller.
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
