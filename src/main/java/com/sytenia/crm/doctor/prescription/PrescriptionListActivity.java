/*
 * Lists the doctor's prescriptions from paged "prescriptionListNew" requests run by
 * BaseListActivity. bindItem fills each row with the patient name and sex, the time, the advice
 * and one drug row per entry, built by bindDrugItem. The status text prefers the order status name
 * over the prescription status name. Which action button shows depends on CrmConfig.isCrmTypeThree
 * and the prescription status. The scan button opens ScanExrActivity for the row's id, and
 * onResume reloads the list on returns after the first.
 */
package com.sytenia.crm.doctor.prescription;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.service.CrmConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 处方列表
 * </pre>
 */
public class PrescriptionListActivity extends BaseListActivity {

    /**
     * Lets onResume skip the first resume and call refresh on every later one, for example after
     * an edit in ErxActivity.
     */
    private boolean firstResume = true;

    @Override
    protected void initViews() {
        setTitleText("处方列表");
    }

    @Override
    public String getApiName() {
        return "prescriptionListNew";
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
        if (sex == 1) {
            sexView.setText("男");
        } else if (sex == 2) {
            sexView.setText("女");
        } else {
            sexView.setText("未知");
        }
        ((TextView) view.findViewById(R.id.prescriptionTimeValue)).setText(JsonUtil.getString(item, "prescriptionTimeName"));
        final int status = JsonUtil.getInt(item, "prescriptionStatus");
        final String statusName = JsonUtil.getString(item, "prescriptionStatusName");
        final String orderStatusName = JsonUtil.getString(item, "prescriptionOrderStatusName");
        ((TextView) view.findViewById(R.id.suggest)).setText(JsonUtil.getString(item, "preliminary"));
        List<JSONObject> prescriptionList = JsonUtil.getObjectList(item, "prescriptionList");
        LinearLayout box = (LinearLayout) view.findViewById(R.id.prescriptionBox);
        // The box is cleared for every item and hidden when the list is null or empty. A recycled
        // row therefore never shows the drugs of another item.
        box.removeAllViews();
        if(prescriptionList != null && !prescriptionList.isEmpty()) {
            box.setVisibility(View.VISIBLE);

            LayoutInflater inflater = getLayoutInflater();
            for (JSONObject drugItem : prescriptionList) {
                final View drugView = inflater.inflate(R.layout.prescription_drug_item, box, false);
                bindDrugItem(drugView, drugItem);
                box.addView(drugView);
            }
        }else {
            box.setVisibility(View.GONE);
        }

        //有订单状态时优先显示订单状态
        TextView statusView = (TextView) view.findViewById(R.id.status);
        // For example, an item with a non-empty order status name shows that name, whatever its
        // prescription status name is.
        if(!StringUtils.isEmpty(orderStatusName)) {
            statusView.setText(orderStatusName);
        }else {
            statusView.setText(statusName);
        }
        final int id = JsonUtil.getInt(item, "id");
        // The charges list id goes to ErxActivity as "id" when editing, next to the prescription
        // id.
        final int chargesListId = JsonUtil.getInt(item, "chargesListId");
        View shenhe = view.findViewById(R.id.shenhe1);
        View edit = view.findViewById(R.id.edit);

        // Each branch sets the visibility of both the review and edit buttons, so recycled rows
        // keep no stale button. Type-three builds may review only statuses 3 and 4.
        if (CrmConfig.isCrmTypeThree()) {
            if (status == 3 || status==4) {
                shenhe.setOnClickListener(v -> {
                    Intent detailIntent = new Intent(PrescriptionListActivity.this, ScanExrActivity.class);
                    detailIntent.putExtra("id", id);
                    startActivity(detailIntent);
                });
                shenhe.setVisibility(View.VISIBLE);
            } else {
                shenhe.setVisibility(View.GONE);
            }
            edit.setVisibility(View.GONE);
        } else {
            // Other builds may edit only statuses 2 and 10. The edit screen gets "editFlag" true
            // with both ids.
            if (status == 2 || status==10) {
                edit.setOnClickListener(v -> {
                    Intent detailIntent = new Intent(PrescriptionListActivity.this, ErxActivity.class);
                    detailIntent.putExtra("prescriptionId", id);
                    detailIntent.putExtra("id", chargesListId);
                    detailIntent.putExtra("editFlag", true);
                    startActivity(detailIntent);
                });
                edit.setVisibility(View.VISIBLE);
            } else {
                edit.setVisibility(View.GONE);
            }
            shenhe.setVisibility(View.GONE);
        }

        // Unlike the review list, no "scan" flag is passed here.
        view.findViewById(R.id.scan).setOnClickListener(v -> {
            Intent detailIntent = new Intent(PrescriptionListActivity.this, ScanExrActivity.class);
            detailIntent.putExtra("id", id);
            startActivity(detailIntent);
        });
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
     * 1, "bag" and "night" give "oral，每次1bag，night".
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
