/*
 * Lists one patient's earlier prescriptions that can be issued again, fetched by paged
 * "continuationListNew" requests. The requests are filtered by the "patientId" and "inquiringId"
 * extras. Rows reuse the prescription item layout, with the scan button hidden and the
 * re-prescribe button shown. Tapping re-prescribe calls "againContinuation", and on success opens
 * ErxActivity with request code 444. When ErxActivity returns RESULT_OK with data, that result is
 * passed to this screen's caller and the screen closes.
 */
package com.sytenia.crm.doctor.prescription;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 续方列表
 * </pre>
 */
public class ContinuationListActivity extends BaseListActivity {
    /**
     * Lets onResume skip the first resume and call refresh on every later one, such as after a
     * cancelled re-prescription.
     */
    private boolean firstResume = true;
    private int inquiringId;
    private int patientId;

    @Override
    protected void initViews() {
        setTitleText("续方列表");
        // getRequestParams sends both fields, so they hold the extras only after initViews has
        // run.
        this.patientId = getIntExtra("patientId");
        this.inquiringId = getIntExtra("inquiringId");
    }

    @Override
    public String getApiName() {
        return "continuationListNew";
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = getLoginParams();
        params.put("pageNo", String.valueOf(getPageIndex()));
        params.put("pageSize", String.valueOf(getPageSize()));
        params.put("patientId", String.valueOf(this.patientId));
        // The inquiring id is sent under the name chargesListId. The same value is passed to
        // continuePrescription as its chargesListId.
        params.put("chargesListId", String.valueOf(this.inquiringId));
        return params;
    }

    @Override
    public void bindItem(View view, JSONObject item) {
        // Both visibilities are set for every item, so the layout's default buttons never show on
        // this screen.
        view.findViewById(R.id.scan).setVisibility(View.GONE);
        view.findViewById(R.id.xufang).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.name)).setText(JsonUtil.getString(item, "name"));

        final int sex = JsonUtil.getInt(item, "sex");
        TextView sexView = (TextView) view.findViewById(R.id.sex);
        if (sex == 1) {
            sexView.setText("男");
        } else if (sex == 2) {
            sexView.setText("女");
        } else {
            sexView.setText("未知");
        }
        ((TextView) view.findViewById(R.id.prescriptionTimeValue)).setText(JsonUtil.getString(item, "createTimeStr"));
        final String statusName = JsonUtil.getString(item, "prescriptionStatusName");
        ((TextView) view.findViewById(R.id.suggest)).setText(JsonUtil.getString(item, "preliminary"));
        List<JSONObject> prescriptionList = JsonUtil.getObjectList(item, "prescriptionList");
        // Drug rows, status text and the re-prescribe handler are bound for every item, so a
        // recycled row keeps nothing of the item it showed before.
        if (prescriptionList != null) {
            LinearLayout box = (LinearLayout) view.findViewById(R.id.prescriptionBox);
            box.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            for (JSONObject drugItem : prescriptionList) {
                final View drugView = inflater.inflate(R.layout.prescription_drug_item, box, false);
                bindDrugItem(drugView, drugItem);
                box.addView(drugView);
            }
            ((TextView) view.findViewById(R.id.status)).setText(statusName);
            view.findViewById(R.id.xufang).setOnClickListener((v) -> {
               // The prescription id is read from the captured item only when the button is
               // tapped.
               int prescriptionId=JsonUtil.getInt(item, "id");
               continuePrescription(inquiringId, prescriptionId);
            });
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.prescription_item;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            refresh();
        }
    }

    public void bindDrugItem(View drugView, JSONObject drugItem) {
        final String name = JsonUtil.getString(drugItem, "name");
        final String amount = JsonUtil.getIntString(drugItem, "amount");
        ((TextView) drugView.findViewById(R.id.name)).setText(name);
        ((TextView) drugView.findViewById(R.id.amount)).setText(amount);
        StringBuilder yMethod = new StringBuilder();
        yMethod.append(JsonUtil.getString(drugItem, "instructions"))
                .append("，")
                .append("每次")
                .append(String.valueOf(JsonUtil.getInt(drugItem, "number")))
                .append(JsonUtil.getString(drugItem, "unit"))
                .append("，")
                .append(JsonUtil.getString(drugItem, "usage"));
        ((TextView) drugView.findViewById(R.id.yongfa)).setText(yMethod.toString());
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.inquiry_prescription_nodata;
    }

    //再次续方
    private void continuePrescription(int chargesListId, int prescriptionId) {
        // Only chargesListId goes to the server. prescriptionId is used just for the ErxActivity
        // extras.
        Map<String, String> params = getLoginParams();
        params.put("chargesListId", String.valueOf(chargesListId));
        request("againContinuation", params, (isOK, msg, obj) -> {
            if (isOK) {
                Intent intent = new Intent(this, ErxActivity.class);
                intent.putExtra("id", chargesListId);
                intent.putExtra("prescriptionId", prescriptionId);
                intent.putExtra("isContinuation", true);
                // The request code 444 must match the one tested in onActivityResult, or a
                // finished re-prescription will not close this list.
                startActivityForResult(intent, 444);
            } else {
                showMessage(msg, "续方失败");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or a null data Intent leaves the list open. onResume then reloads it.
        if(requestCode == 444 && resultCode == RESULT_OK && data != null){
            //跳转续方成功
            setResult(RESULT_OK, data);
            // Closing hands ErxActivity's data straight to the screen that opened this list.
            finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
