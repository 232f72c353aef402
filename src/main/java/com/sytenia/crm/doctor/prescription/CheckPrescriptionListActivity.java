/*
 * Lists prescriptions waiting for review, fetched by paged "reviewPrescriptionListNew" requests
 * through BaseListActivity. bindItem fills each row with the patient name and sex, the
 * prescription time, and the preliminary advice nested under "diagnosticAdvice". It also adds one
 * inflated drug row per prescription entry, built by bindDrugItem. The scan button opens
 * ScanExrActivity with the "scan" flag set. A separate review button opens it without that flag,
 * and only in type-five builds for status 1. onResume reloads the list on every return after the
 * first.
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
import com.sytenia.service.CrmConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 审核处方列表
 * </pre>
 */
public class CheckPrescriptionListActivity extends BaseListActivity {

    /**
     * Lets onResume skip the first resume and call refresh on every later one.
     */
    private boolean firstResume = true;

    @Override
    protected void initViews() {
        setTitleText("处方列表");
    }

    @Override
    public String getApiName() {
        return "reviewPrescriptionListNew";
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = getLoginParams();
        params.put("pageNo", String.valueOf(getPageIndex()));

        params.put("pageSize", String.valueOf(getPageSize()));
        return params;
    }

    @Override
    public void bindItem(View view, JSONObject item) {

        ((TextView) view.findViewById(R.id.name)).setText(JsonUtil.getString(item, "name"));

        final int sex = JsonUtil.getInt(item, "sex");
        TextView sexView = (TextView) view.findViewById(R.id.sex);
        // Sex codes 1 and 2 map to "男" and "女". Any other value, including a missing field read as
        // 0, shows "未知".
        if (sex == 1) {
            sexView.setText("男");
        } else if (sex == 2) {
            sexView.setText("女");
        } else {
            sexView.setText("未知");
        }
        ((TextView) view.findViewById(R.id.prescriptionTimeValue)).setText(JsonUtil.getString(item, "prescriptionTimeValue"));

        // The advice and the drug list are read from the nested "diagnosticAdvice" object, not
        // from the item itself.
        JSONObject diagnosticAdvice = JsonUtil.getObject(item, "diagnosticAdvice");
        ((TextView) view.findViewById(R.id.suggest)).setText(JsonUtil.getString(diagnosticAdvice, "preliminary"));

        List<JSONObject> prescriptionList = JsonUtil.getObjectList(diagnosticAdvice, "prescriptionList");
        // Drug rows, status text and click handlers are set for every item, so a recycled row
        // keeps nothing of the item it showed before; an item without drugs gets an empty box.
        if (prescriptionList != null) {
            LinearLayout box = (LinearLayout) view.findViewById(R.id.prescriptionBox);
            box.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            for (JSONObject drugItem : prescriptionList) {
                final View drugView = inflater.inflate(R.layout.prescription_drug_item, box, false);
                bindDrugItem(drugView, drugItem);
                box.addView(drugView);
            }

            int status = JsonUtil.getInt(item, "prescriptionStatus");
            String prescriptionStatusName = JsonUtil.getString(item, "prescriptionStatusName");
            ((TextView) view.findViewById(R.id.status)).setText(prescriptionStatusName);
            final int id = JsonUtil.getInt(item, "id");
            View shenhe = view.findViewById(R.id.shenhe1);
            View edit = view.findViewById(R.id.edit);

            // Outside type-five builds this code never touches the review and edit buttons, so
            // they keep whatever visibility the row layout already has.
            if (CrmConfig.isCrmTypeFive()) {
                // Only status 1 gets a working, visible review button. Other statuses hide it,
                // which also hides a button left visible on a recycled row.
                if (status==1) {
                    shenhe.setOnClickListener(v -> {
                        Intent detailIntent = new Intent(CheckPrescriptionListActivity.this, ScanExrActivity.class);
                        detailIntent.putExtra("id", id);
                        startActivity(detailIntent);
                    });
                    shenhe.setVisibility(View.VISIBLE);
                } else {
                    shenhe.setVisibility(View.GONE);
                }
                edit.setVisibility(View.GONE);
            }

            // This handler passes "scan" true, while the review button opens the same screen with
            // the id alone.
            view.findViewById(R.id.scan).setOnClickListener(v -> {
                Intent detailIntent = new Intent(CheckPrescriptionListActivity.this, ScanExrActivity.class);
                detailIntent.putExtra("id", id);
                detailIntent.putExtra("scan", true);
                startActivity(detailIntent);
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

    /**
     * Builds the usage line as instructions, "，每次", number, unit, "，", usage. For example, "oral",
     * 2, "tablet" and "daily" give "oral，每次2tablet，daily".
     */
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

}
