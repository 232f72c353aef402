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
 *     desc   : 历史推荐 (medication recommended by a doctor who cannot prescribe); "查看" opens the
 *              recommendation in ScanExrActivity
 * </pre>
 */
public class RecommendPrescriptionListActivity extends BaseListActivity {

    private boolean firstResume = true;

    @Override
    protected void initViews() {
        setTitleText("历史推荐");
    }

    @Override
    public String getUrl() {
        return "recommendListNew";
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = super.getRequestParams();
        params.put("pageNo", String.valueOf(getPageIndex()));
        params.put("pageSize", String.valueOf(getPageSize()));
        return params;
    }

    @Override
    public void bindItem(View view, JSONObject item) {
        ((TextView) view.findViewById(R.id.name)).setText(JsonUtil.getString(item, "name"));
        ((TextView) view.findViewById(R.id.sex)).setText(CrmConfig.genderText(JsonUtil.getInt(item, "sex")));
        ((TextView) view.findViewById(R.id.prescriptionTimeValue)).setText(JsonUtil.getString(item, "prescriptionTimeName"));
        ((TextView) view.findViewById(R.id.suggest)).setText(JsonUtil.getString(item, "preliminary"));

        List<JSONObject> prescriptionList = JsonUtil.getObjectList(item, "prescriptionList");
        LinearLayout box = (LinearLayout) view.findViewById(R.id.prescriptionBox);
        box.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (JSONObject drugItem : prescriptionList) {
            View drugView = inflater.inflate(R.layout.prescription_drug_item, box, false);
            ((TextView) drugView.findViewById(R.id.name)).setText(JsonUtil.getString(drugItem, "name"));
            ((TextView) drugView.findViewById(R.id.amount)).setText(JsonUtil.getIntString(drugItem, "amount"));
            ((TextView) drugView.findViewById(R.id.yongfa)).setText(JsonUtil.getString(drugItem, "instructions")
                    + "，每次" + JsonUtil.getInt(drugItem, "number") + JsonUtil.getString(drugItem, "unit")
                    + "，" + JsonUtil.getString(drugItem, "usage"));
            box.addView(drugView);
        }
        box.setVisibility(prescriptionList.isEmpty() ? View.GONE : View.VISIBLE);

        // As in the prescription list, an order status is shown in preference to the status.
        String orderStatusName = JsonUtil.getString(item, "prescriptionOrderStatusName");
        ((TextView) view.findViewById(R.id.status)).setText(StringUtils.isEmpty(orderStatusName)
                ? JsonUtil.getString(item, "prescriptionStatusName") : orderStatusName);

        final int id = JsonUtil.getInt(item, "id");
        view.findViewById(R.id.scan).setOnClickListener(v -> {
            Intent detailIntent = new Intent(this, ScanExrActivity.class);
            detailIntent.putExtra("id", id);
            startActivity(detailIntent);
        });
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.prescription_item;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.inquiry_prescription_nodata;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later returns reload the list so changed statuses show.
        if (firstResume) {
            firstResume = false;
        } else {
            refresh();
        }
    }
}
