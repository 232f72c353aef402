/*
 * Edits a list of clinical diagnosis tags and returns them to the caller. Tags arrive as a
 * comma-separated "tag_params" extra. They can be added by tapping entries from the server's
 * common diagnosis list or by typing, and are sent back in the same extra when the title action is
 * pressed. loadPage is overridden because the server returns a bare array of strings, which it
 * wraps into objects so the base list's bindItem flow can show them.
 */
package com.sytenia.crm.doctor.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.wedgit.EditTagContainer;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicalDiagnosisActivity extends BaseListActivity{
    private EditTagContainer tagContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("临床诊断");
        tagContainer= (EditTagContainer) findViewById(R.id.edit_tag_container);
        setTitleAction("完成",v -> confirmTags());

        String tagParams = getStringExtra("tag_params");

        if (!TextUtils.isEmpty(tagParams)) {
            // Example: "Cold,Flu" gives two tags placed at positions 0 and 1, keeping their order.
            String[] mTags = tagParams.split(",");

            for (int i = 0; i < mTags.length; i++) {
                tagContainer.addTagAt(mTags[i], i);
            }
        }

    }

    private void confirmTags(){
        EditText editView = tagContainer.getEditView();

        // Text still in the input box is turned into a tag first, so a diagnosis that was typed
        // but not confirmed is not lost when the screen closes.
        if (editView != null) {
            if (!TextUtils.isEmpty(editView.getText())) {
                String newTag= editView.getText().toString();

                tagContainer.addTag(newTag);
            }
        }

        Intent data= new Intent();
        data.putExtra("tag_params", tagContainer.getTagText());

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int getDividerDrawableId() {
        return R.color.transparency;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_clinical_diagnosis;
    }

    @Override
    public String getApiName() {
        return "getCommonDiagnosisList";
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = getLoginParams();
        // pageNo is sent as returned by getPageIndex(), without the minus one used in
        // AppraiseListActivity.
        params.put("pageNo", String.valueOf(getPageIndex()));
        params.put("pageSize", String.valueOf(getPageSize()));
        return params;
    }


    @Override
    public int getItemLayoutId() {
        return R.layout.item_text;
    }

    @Override
    public void bindItem(View item, JSONObject json) {

        TextView textView= (TextView) item.findViewById(R.id.text);

        String text= JsonUtil.getString(json,"name");

        if (textView !=null){
            textView.setText(text);
        }

        // Tapping a common diagnosis appends it as a tag; nothing removes the row from the list.
        item.setOnClickListener(v -> {
            tagContainer.addTag(text);
        });
    }



    @Override
    protected void loadPage() {
        showLoading();
        request(getApiName(), getRequestParams(), (data) -> {

            // An empty response skips parsing and only hides the loading indicator.
            if ( !TextUtils.isEmpty(data)) {

                JSONObject json= JsonUtil.parseObject(data);

                String d = JsonUtil.getString(json, "data");

                try {

                    // The "data" field is read as a string and parsed as an array of plain
                    // strings, and each string becomes {"name": text}. For example, ["Cold","Flu"]
                    // yields two records that bindItem reads through the "name" key.
                    JSONArray jsonRecords = new JSONArray(d);
                    int jsonRecordsLength = jsonRecords.length();
                    List<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < jsonRecordsLength; i++) {

                        JSONObject record = new JSONObject();

                        String text = (String) jsonRecords.get(i);


                        record.put("name", text);

                        list.add(record);

                    }

                    // onListLoaded runs before displayList, on the same list.
                    onListLoaded(list);
                    displayList(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            hideLoading();
        });
    }
}
