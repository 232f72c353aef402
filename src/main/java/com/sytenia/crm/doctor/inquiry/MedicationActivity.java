/*
 * Lets the doctor pick recommended medicines from the "queryRecommendItems" list and hands the
 * choice back to the caller. selectedSkuIds keeps the chosen ids in click order, and selectedNames
 * maps each id to its name. bindItem reads both for the checkbox state, and row clicks change
 * them. On confirm, the chosen ids are sent to the patient when a patient id above 0 is known, and
 * a JSON result with type 10 and a list of skuId/name pairs is returned.
 */
package com.sytenia.crm.doctor.inquiry;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MedicationActivity extends BaseListActivity {

    /**
     * Ids in selection order; this order is kept in the result list and in the comma-joined
     * skuIds.
     */
    private List<Integer> selectedSkuIds = new ArrayList<>();

    private SparseArray<String> selectedNames = new SparseArray<>();

    /**
     * From the "patientId" extra; only a value above 0 lets sendRecommendTemplate call the server.
     */
    private int patientId;

    @Override
    protected int getLayoutId() {
        return R.layout.inquiry_medication_activity;
    }

    @Override
    protected void initViews() {
        setTitleText("选择推荐用药");

        findViewById(R.id.ok).setOnClickListener(v -> confirmSelection());

        patientId = getIntExtra("patientId");
    }

    @Override
    public String getApiName() {
        return "queryRecommendItems";
    }

    @Override
    public Map<String, String> getRequestParams() {
        return getLoginParams();
    }

    @Override
    public void bindItem(View item, JSONObject json) {
        // Rows may carry the sku in a nested "sku" object or at the top level, and the id is taken
        // from whichever applies. Image, name and price are read from the top level in both cases.
        JSONObject sku = JsonUtil.getObject(json, "sku");
        if ( sku == null ) {
            sku = json; // 数据格式有可能不统一
        }
        final int skuId = JsonUtil.getInt(sku, "id");

        final View checkbox = item.findViewById(R.id.checkbox);
        checkbox.setSelected( selectedSkuIds.contains(skuId) );

        ImageView img = (ImageView) item.findViewById(R.id.img);
        String image = JsonUtil.getString(json, "image");
        ImageLoader.loadWithOptions(getBaseContext(), img, image);

        final String itemName = JsonUtil.getString(json, "itemName");
        ((TextView)item.findViewById(R.id.medName)).setText(itemName);
        ((TextView)item.findViewById(R.id.medPrice)).setText("¥" + JsonUtil.getString(json, "price"));

        // The click only changes the selection lists and then calls refresh(). The checkbox state
        // itself is set from selectedSkuIds in bindItem.
        item.setOnClickListener(v -> {
            if ( selectedSkuIds.contains(skuId)) {
                selectedSkuIds.remove(Integer.valueOf(skuId));
                selectedNames.remove(skuId);
            } else {
                selectedSkuIds.add(skuId);
                selectedNames.put(skuId, itemName);
            }
            refresh();
        });
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.inquiry_medication_item;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    private void confirmSelection() {
        if ( selectedSkuIds.isEmpty() ) {
            showMessage("请选择药品");
        } else {
            // The send is fired without a callback, so the result is returned and the screen
            // closed without waiting for it.
            sendRecommendTemplate();

            List<JSONObject> subs = new ArrayList<>();
            for ( int skuId : selectedSkuIds ) {
                JSONObject child = new JSONObject();
                JsonUtil.putInt(child, "skuId", skuId);
                JsonUtil.putString(child, "name", selectedNames.get(skuId));
                subs.add(child);
            }

            JSONObject json = new JSONObject();
            JsonUtil.putInt(json, "type", 10);
            JsonUtil.putObjectList(json, "list", subs);
            Intent intent = new Intent();
            intent.putExtra("data", String.valueOf(json));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 发送推荐用药给患者
     */
    private void sendRecommendTemplate() {
        if ( patientId > 0 && !selectedSkuIds.isEmpty() ) {
            // Example: selecting 12 then 7 sends skuIds "12,7".
            StringBuilder sb = new StringBuilder();
            for (int skuId : selectedSkuIds) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(skuId);
            }

            Map<String, String> params = getLoginParams();
            params.put("skuIds", sb.toString());
            params.put("patientId", String.valueOf(patientId));

            request("recommendedMedicationSendTemplate", params);
        }
    }
}
