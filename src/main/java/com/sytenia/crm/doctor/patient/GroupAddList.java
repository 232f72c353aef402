/*
 * Lets the doctor choose which groups one inquiring patient belongs to, then save that set.
 * onListLoaded rebuilds selectedGroupIds from each row's isJoin flag. bindItem draws membership
 * from that list and toggles it on tap, and saveGroups sends it as a comma-separated groupIds
 * string. New groups are made through an input dialog, and the list reloads afterwards, which also
 * resets the selection to what the server reports.
 */
package com.sytenia.crm.doctor.patient;

import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.service.DialogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupAddList extends BaseListActivity {

	/**
	 * Read once in initViews and sent with both the load and the save request.
	 */
	int inquiringPatientId;
	/**
	 * Ids of the checked groups; the single source for the radio state in bindItem and for the
	 * list sent by saveGroups.
	 */
	private List<Integer> selectedGroupIds = new ArrayList<>();
	private boolean firstLoad = true;
	
	@Override
	protected int getLayoutId() {
		return R.layout.patient_group_add_activity;
	}

	@Override
	protected void initViews() {
		inquiringPatientId = getIntExtra("inquiringPatientId");
		setTitleBarWithAction("分组", true, "保存", v -> {
			saveGroups();
		});
		findViewById(R.id.groupadd).setOnClickListener(v -> {
			DialogHelper.showInputDialog(this, "添加分组", "", "请输入分组名"
					, "取消", null, "确定", value -> createGroup(value));
		});
	}

	@Override
	public String getUrl() {
		return "queryGroupingByInquiringIdAndDoctorCrmId";
	}

	@Override
	public Map<String, String> getApiParams() {
		Map<String, String> args = getLoginParams();
		args.put("inquiringPatientId", String.valueOf(inquiringPatientId));
		return args;
	}

	@Override
	public void onListLoaded(List<JSONObject> data) {
		// Cleared on every load, so unsaved toggles are lost whenever the list refreshes, for
		// example after creating a group or on returning to the screen.
		selectedGroupIds.clear();
		if (data != null && !data.isEmpty()) {
			for (JSONObject jo : data) {
				if (JsonUtil.getInt(jo, "isJoin") == 1) {
					selectedGroupIds.add(JsonUtil.getInt(jo, "id"));
				}
			}
		}
	}
	
	@Override
	public void bindItem(View convertView, JSONObject jo) {
		TextView tv = (TextView) convertView.findViewById(R.id.name);
		tv.setText(JsonUtil.getString(jo, "name"));

		View mradio = convertView.findViewById(R.id.mradio);
		final int groupId = JsonUtil.getInt(jo, "id");
		// Rows are recycled, so the selected state is set from the list on every bind rather than
		// kept on the view.
		mradio.setSelected(selectedGroupIds.contains(groupId));
		convertView.findViewById(R.id.groupradio).setOnClickListener(v -> {
			if (selectedGroupIds.contains(groupId)) {
				// Integer.valueOf forces remove(Object); remove(int) would treat groupId as an
				// index.
				selectedGroupIds.remove(Integer.valueOf(groupId));
			} else {
				selectedGroupIds.add(groupId);
			}
			// Rebinds the rows so each radio shows the new state.
			refreshAdapter();
		});
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.patient_group_add_item;
	}
	
	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first onResume is skipped; every later one, such as on returning from another
		// screen, reloads the list.
		if (firstLoad) {
			firstLoad = false;
		} else {
			refresh();
		}
	}
	
	private void saveGroups() {
		hideKeyboard();
		StringBuilder sb = new StringBuilder();
		for (int id : selectedGroupIds) {
			// Ids of 0 or less are dropped; for example, [3, 0, 7] is sent as "3,7", and an empty
			// selection sends an empty string.
			if (id <= 0) continue;
			if (sb.length() > 0) sb.append(",");
			sb.append(id);
		}
		Map<String, String> args = getLoginParams();
		args.put("inquiringPatientId", String.valueOf(inquiringPatientId));
		args.put("groupIds", sb.toString());
		showLoadingDialog();
		// The cast selects the StringCallback form, so data arrives as a string and is shown as
		// the success message before closing.
		request("updateGroupingByInquiring", args, (HttpClient.StringCallback) (success, msg, data) -> {
			hideLoadingDialog();
			if (success) {
				showMessage(data);
				finish();
			} else {
				showMessage(msg, "保存失败");
			}
		});
	}
	
	private void createGroup(String groupName) {
		hideKeyboard();
		// Only a zero-length name is rejected here; the dialog value is checked as given.
		if (groupName.length() == 0) {
			showMessage("请输入分组名称");
			return;
		}
		Map<String, String> args = getLoginParams();
		args.put("name", groupName);
		showLoadingDialog();
		request("createGroupByDoctorCrmId", args, (success, msg, data) -> {
			hideLoadingDialog();
			if (success) {
				refresh();
			} else {
				showMessage(msg, "创建失败");
			}
		});
	}
	
}
