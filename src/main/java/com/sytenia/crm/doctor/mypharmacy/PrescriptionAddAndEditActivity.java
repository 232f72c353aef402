/*
 * Edits a list of drugs and a clinical diagnosis, all held in memory, then posts them to the
 * server as a new entry or as an update of an existing one. The starting entry comes in the "data"
 * JSON extra: its id decides update versus create, and its details seed the rows. Choosing a
 * diagnosis, adding drugs and modifying a drug each open another screen, and onActivityResult
 * merges their results into details before redrawing. Deleting a row edits details directly.
 * Saving checks the input, sends the whole list as JSON and returns RESULT_OK to the caller.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.crm.doctor.inquiry.ClinicalDiagnosisActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于编辑常用推荐和处方，修改时请注意
 *     传递的接口地址不一样，用 prescriptionId 进行区分，大于0表示更新，否则表示新增
 */
public class PrescriptionAddAndEditActivity extends BaseListActivity {

    /**
     * Holds the diagnosis text, which is read both when the diagnosis picker opens and when the
     * entry is saved.
     */
    private TextView clinicalDiagnosisView;

    /**
     * A positive value selects the update endpoint and is sent as "id" in savePrescription. Any
     * other value selects the create endpoint.
     */
    private int prescriptionId;

    /**
     * This is the only source of list rows. getUrl and getApiParams return null, so nothing is
     * fetched, and all edits stay local until saved.
     */
    private List<JSONObject> details = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.mypharmacy_modify_activity;
    }

    @Override
    protected void initViews() {
        //我的常用推荐或我的常用处方
        setTitleBar(isElectronicPrescription() ? "我的常用处方" : "我的常用推荐", true);
        JSONObject obj = getJsonExtra("data");
        prescriptionId = JsonUtil.getInt(obj, "id");

        clinicalDiagnosisView = (TextView) findViewById(R.id.et_lczd_content);
        ImageView rp = (ImageView) findViewById(R.id.rp);
        if(isElectronicPrescription()) {
            rp.setVisibility(View.VISIBLE);
        } else {
            rp.setVisibility(View.GONE);
        }

        String clinicalDiagnosis = JsonUtil.getString(obj, "clinicalDiagnosis");
        clinicalDiagnosisView.setText(clinicalDiagnosis);
        // The current text goes out as "tag_params" and comes back under the same key with request
        // code 0x1111, where it replaces the shown diagnosis.
        clinicalDiagnosisView.setOnClickListener(view ->  {
            Intent intent = new Intent(this, ClinicalDiagnosisActivity.class)
                    .putExtra("tag_params", clinicalDiagnosisView.getText().toString());
            startActivityForResult(intent, 0x1111);
        });

        View add = findViewById(R.id.add);
        add.setOnClickListener(view -> openDrugSelector());
        View save = findViewById(R.id.save);
        save.setOnClickListener(view -> savePrescription());

        // Seeds the rows from the incoming entry. A null or empty list leaves details empty.
        List<JSONObject> list = JsonUtil.getObjectList(obj, "details");
        if (list != null && !list.isEmpty()) {
            details.addAll(list);
        }
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Map<String, String> getApiParams() {
        return null;
    }

    /**
     * Both refresh paths only redisplay the in-memory list, so reloading never throws away unsaved
     * edits.
     */
    @Override
    public void refresh() {
        displayList(details);
    }

    @Override
    public void refreshAdapter() {
        displayList(details);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.mypharmacy_modify_item;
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

        View modify = contentView.findViewById(R.id.modify);
        // Editing passes this row to the modifier screen. Its reply replaces the row that has the
        // same itemId.
        modify.setOnClickListener(view -> openModifyDrug(data));
        View delete = contentView.findViewById(R.id.delete);
        delete.setOnClickListener(view -> {
            // JSONObject does not override equals, so this removes exactly this row object.
            // Nothing reaches the server until save.
            details.remove(data);
            refreshAdapter();
        });
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.mypharmacy_modify_nodata;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    /**
     * Sends the itemIds already in the list as comma-joined "addedIds" under request code 0x457.
     * For example, rows with itemId 12 and 30 give "12,30", and no rows give an empty string.
     */
    private void openDrugSelector() {
        Intent intent = new Intent(this, SelectorDrugActivity.class);
        StringBuilder selection = new StringBuilder();
        for(JSONObject detail : details) {
            if(selection.length() > 0){
                selection.append(",");
            }
            selection.append(JsonUtil.getInt(detail, "itemId"));
        }
        intent.putExtra("addedIds", selection.toString());
        startActivityForResult(intent, 0x457);
    }

    private void openModifyDrug(JSONObject drug) {
        Intent intent = new Intent(this, ModifierDrugActivity.class);
        intent.putExtra("prescription", String.valueOf(drug));
        startActivityForResult(intent, 0x459);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Selector result: rows named in "deleteIds" are removed first, then the returned "drug"
        // is appended if there is one, and the list is redrawn once. A result with neither extra
        // only redraws.
        if (requestCode == 0x457 && resultCode == Activity.RESULT_OK && data != null) {
            String deleteIds = data.getStringExtra("deleteIds");
            if (!StringUtils.isEmpty(deleteIds)) {
                String[] idArray = deleteIds.split(",");
                for (String stringId : idArray) {
                    int id = StringUtils.toInt(stringId);
                    // Ids that do not parse to a positive number are skipped.
                    if(id > 0) {
                        // Removes at most one row per id, scanning from the end, so when itemIds
                        // repeat, the last matching row is the one removed.
                        for(int i = details.size() - 1; i >= 0 ; i--) {
                            if(JsonUtil.getInt(details.get(i), "itemId") == id) {
                                details.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
            String drugJson = data.getStringExtra("drug");
            JSONObject selectedDrug = JsonUtil.parseObject(drugJson);
            if (selectedDrug != null) {
                details.add(selectedDrug);
            }
            refreshAdapter();
        } else if (requestCode == 0x1111 && resultCode == Activity.RESULT_OK && data != null) {
            String str = data.getStringExtra("tag_params");
            clinicalDiagnosisView.setText(str);
        } else if (requestCode == 0x459 && resultCode == Activity.RESULT_OK && data != null) {
            String drugJson = data.getStringExtra("drug");
            JSONObject selectedDrug = JsonUtil.parseObject(drugJson);
            if (selectedDrug != null) {// id相同替换，不同就添加
                int itemId = JsonUtil.getInt(selectedDrug, "itemId");
                // index keeps the position of the removed match so the new drug goes where the old
                // row was. For example, with itemIds [12, 30, 45], a returned drug with itemId 30
                // removes index 1 and is inserted back at index 1. With no match it is appended.
                int index = -1;
                for (int i = 0; i < details.size(); i++) {
                    int id2 = JsonUtil.getInt(details.get(i), "itemId");
                    if (itemId == id2) {
                        details.remove(i);
                        index = i;
                    }
                }
                if (index == -1) {
                    details.add(selectedDrug);
                } else {
                    details.add(index, selectedDrug);
                }
                refreshAdapter();
            }
        } else {
            // Other request codes, and results that are cancelled or have no intent, are handled
            // by the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs a non-blank diagnosis and at least one drug. Each failed check shows a message and
     * sends nothing.
     */
    private void savePrescription() {
        String diseaseString = clinicalDiagnosisView.getText().toString().trim();
        if(StringUtils.isEmpty(diseaseString)) {
            showMessage("请输入疾病");
        } else if(details.isEmpty()) {
            showMessage("请添加药品");
        } else {
            String url;
            Map<String, String> params = getLoginParams();
            // An update sends the existing id. A create sends prescriptionType "-1" instead.
            if (prescriptionId > 0) {
                url = "updateUserCommonPrescription";
                params.put("id", String.valueOf(prescriptionId));
            } else {
                url = "saveUserCommonPrescription";
                params.put("prescriptionType", "-1");
            }

            params.put("clinicalDiagnosis", diseaseString);
            // The whole current list is serialized, so the server gets every row as it now stands.
            params.put("detailsJson", JsonUtil.toJsonString(details));
            request(url, params, (success, msg, data) -> {
                if (success) {
                    // RESULT_OK lets the opener reload. On failure the screen stays open with its
                    // edits and shows the server message or a fallback.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showMessage(msg, "保存失败");
                }
            });
        }
    }

}
