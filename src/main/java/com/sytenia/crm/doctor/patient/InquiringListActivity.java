/*
 * A picker that returns the chosen patients to the caller. Ids passed in the ids extra become
 * alreadyJoinedIds, and their rows are drawn disabled with no click handler. Other rows toggle in
 * selectedIds and selectedJson, which keep the picking order and each picked row's JSON keyed by
 * id. The list is paged and filtered by the search box when the keyboard's search action fires.
 * submitSelection puts the picked rows under list in a JSON string in the data extra with
 * RESULT_OK, the form GroupEditActivity reads.
 */
package com.sytenia.crm.doctor.patient;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.service.CrmConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InquiringListActivity extends BaseListActivity {

	private EditText searchInput;
	private Button okButton;
	private List<Integer> alreadyJoinedIds = new ArrayList<>();//已经加入该分组的患者id
	/**
	 * Keeps the order of picking; the returned list follows this order.
	 */
	private List<Integer> selectedIds = new ArrayList<>();
	/**
	 * Holds each picked row's JSON so submitSelection can still return it after a new search drops
	 * that row from the list.
	 */
	private SparseArray<JSONObject> selectedJson = new SparseArray<>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.patient_group_inquiring_activity;
	}

	@Override
	protected void initViews() {
		setTitleText("选择患者");
		String ids = getStringExtra("ids");
		if (ids != null && ids.trim().length() > 0) {
			for (String it : ids.split(",")) {
				int id = 0;
				try {
					// Pieces that are not integers stay 0 and, like 0 or negative ids, are
					// skipped; for example, "4,x,9" yields [4, 9].
					id = Integer.parseInt(it);
				} catch(Exception e) {}
				if (id > 0) {
					alreadyJoinedIds.add(id);
				}
			}
		}
		searchInput = (EditText) findViewById(R.id.key);
		// Returning true consumes the search action; other actions return false and get default
		// handling.
		searchInput.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideKeyboard();
				searchInput.clearFocus();
				refresh();
				return true;
	    	}
			return false;
		});

		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(v -> submitSelection());
	}

	@Override
	public String getUrl() {
		return "queryInquiringByNameAndRemarksLike";
	}

	@Override
	public Map<String, String> getApiParams() {
		Map<String, String> args = getLoginParams();
		// The page index and size come from the base list class, which drives the paging.
		args.put("pageNo", String.valueOf(getPageIndex()));
		args.put("pageSize", String.valueOf(getPageSize()));
		String keyword = searchInput.getText().toString().trim();
		// An empty box leaves out name, so the unfiltered list is requested.
		if (keyword.length() > 0) {
			args.put("name", keyword);
		}
		return args;
	}

	@Override
	public void bindItem(View convertView, JSONObject jo) {
		final int id = JsonUtil.getInt(jo, "id");
		View cb = convertView.findViewById(R.id.cb);
		if (alreadyJoinedIds.contains(id)) {
			cb.setBackgroundResource(R.mipmap.patient_checkbox_disabled);
			// The listener is cleared because rows are recycled and may still hold a toggle
			// handler from an earlier bind.
			convertView.findViewById(R.id.patientSel).setOnClickListener(null);
		} else {
			cb.setBackgroundResource(R.drawable.patient_checkbox_green_selector);
			cb.setSelected(selectedIds.contains(id));
			convertView.findViewById(R.id.patientSel).setOnClickListener(v -> {
				if (selectedIds.contains(id)) {
					// Integer.valueOf removes the id by value, not by index.
					selectedIds.remove(Integer.valueOf(id));
					selectedJson.remove(id);
				} else {
					selectedIds.add(id);
					selectedJson.put(id, jo);
				}
				// The button shows the running count; for example, 确定（3） after three picks.
				String s = "确定（" + selectedIds.size() + "）";
				okButton.setText(s);
				refreshAdapter();
			});
		}
		
		String url = JsonUtil.getString(jo, "imageUrl");
		ImageView avatar = (ImageView) convertView.findViewById(R.id.imageUrl);
		ImageLoader.loadWithOptions(this, avatar, url);
		
		TextView tv = (TextView) convertView.findViewById(R.id.name);
		tv.setText(JsonUtil.getString(jo, "name"));
		int sex = JsonUtil.getInt(jo, "sex");
		tv = (TextView) convertView.findViewById(R.id.sex);
		tv.setText(CrmConfig.genderText(sex));
		tv = (TextView) convertView.findViewById(R.id.age);
		tv.setText(CrmConfig.ageText(JsonUtil.getInt(jo, "age")));
		tv = (TextView) convertView.findViewById(R.id.parentTime);
		tv.setText(JsonUtil.getString(jo, "createTime"));
		
		String tabId = JsonUtil.getString(jo, "label");
		CrmConfig.applyTabVisibility(convertView, tabId);
		
		String remark = JsonUtil.getString(jo, "remarks");
		tv = (TextView) convertView.findViewById(R.id.remarks);
		// Blank or missing remarks hide the text but keep its layout space.
		if (remark == null || remark.trim().length() <= 0) {
			tv.setText(null);
			tv.setVisibility(View.INVISIBLE);
		} else {
			tv.setText("备注：" + remark);
			tv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.patient_group_inquiring_item;
	}
	
	private void submitSelection() {
		// With nothing picked only a message is shown; no result is set and the screen stays open.
		if (selectedIds.isEmpty()) {
			showMessage("请选择患者");
			return;
		}
		
		JSONObject rtnjo = new JSONObject();
		List<JSONObject> list = new ArrayList<>();
		for (int id : selectedIds) {
			list.add(selectedJson.get(id));
		}
		JsonUtil.putObjectList(rtnjo, "list", list);
		Intent intent = new Intent();
		// The JSON is passed as text, and the caller parses it back with JsonUtil.parseObject.
		intent.putExtra("data", String.valueOf(rtnjo));
		setResult(RESULT_OK, intent);
		finish();
	}

}
