/*
 * Lists the doctor's groups with member counts and lets each group be edited or deleted. Tapping
 * the name area or the modify button opens GroupEditActivity with the group id. The title action
 * opens it with no id to create a group. Delete calls deleteGroupByGroupId and then reloads. A
 * groupingId of 0 or less marks the default group, which all three row actions refuse. Returning
 * to the screen reloads the list, so changes made in the editor show up.
 */
package com.sytenia.crm.doctor.patient;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

import org.json.JSONObject;

/**
 * 我的分组列表
 * */
public class GroupListActivity extends BaseListActivity {

	/**
	 * Lets onResume skip its first call and reload on every later one.
	 */
	private boolean firstLoad = true;
	
	@Override
	protected int getLayoutId() {
		return R.layout.patient_group_activity;
	}
	
	@Override
	protected void initViews() {
		setTitleBarWithAction("分组", true, "添加分组",  v -> {
			startActivity(new Intent(this, GroupEditActivity.class));
		});
	}

	@Override
	public String getUrl() {
		return "queryGroupingAndCountByDoctorCrmId";
	}

	@Override
	public Map<String, String> getApiParams() {
		return getLoginParams();
	}

	@Override
	public void bindItem(View convertView, JSONObject jo) {
		TextView tv = (TextView) convertView.findViewById(R.id.name);
		tv.setText(JsonUtil.getString(jo, "groupingName"));
		tv = (TextView) convertView.findViewById(R.id.num);
		tv.setText(String.valueOf(JsonUtil.getInt(jo, "count")));
		
		final int groupId = JsonUtil.getInt(jo, "groupingId");

		convertView.findViewById(R.id.nameL).setOnClickListener(v -> {
			// For example, a row with groupingId 0 only shows the message and opens nothing.
			if (groupId <= 0) {
				showMessage("不能编辑默认分组");
				return;
			}
			startActivity(new Intent(this, GroupEditActivity.class).putExtra("id", groupId));
		});
		convertView.findViewById(R.id.modify).setOnClickListener(v -> {
			if (groupId <= 0) {
				showMessage("不能编辑默认分组");
				return;
			}
			startActivity(new Intent(this, GroupEditActivity.class).putExtra("id", groupId));
		});
		
		convertView.findViewById(R.id.delete).setOnClickListener(v -> {
			if (groupId <= 0) {
				showMessage("不能删除默认分组");
				return;
			}
			deleteGroup(groupId);
		});
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.patient_group_item;
	}
	
	private void deleteGroup(int groupId) {
		Map<String, String> args = getLoginParams();
		args.put("groupId", String.valueOf(groupId));
		request("deleteGroupByGroupId", args, (success, msg, data) -> {
			if (success) {
				// On success the list is reloaded from the server rather than the row being
				// removed locally.
				refresh();
			} else {
				showMessage(msg, "删除失败");
			}
		});
	}
	
	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (firstLoad) {
			firstLoad = false;
		} else {
			refresh();
		}
	}

}
