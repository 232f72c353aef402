/*
 * Creates a new group or edits an existing one, chosen by the id extra. With an id of 0 or less,
 * refresh skips the network and shows a blank form. Otherwise it loads groupDetailByDoctorCrmId,
 * and onResult fills the name, the count and the members list. members is the local working copy:
 * row delete buttons remove from it, and picks returned from InquiringListActivity (request 5002)
 * are appended, each change redisplaying list and count. saveGroup sends the name and the
 * comma-joined member ids, adding groupId only when editing.
 */
package com.sytenia.crm.doctor.patient;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.service.CrmConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 创建+修改分组
 * */
public class GroupEditActivity extends BaseListActivity {

	/**
	 * 0 or less means a new group is being created.
	 */
	private int groupId;//修改的分组id
	private View rootView;
	private EditText nameInput;
	/**
	 * Edited locally and sent to the server only by saveGroup.
	 */
	private List<JSONObject> members = new ArrayList<>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.patient_group_edit_activity;
	}
	
	@Override
	protected void initViews() {
		setTitleBarWithAction("分组", true, "保存", v -> {
			saveGroup();
		});
		rootView = findViewById(R.id.root);
		rootView.setVisibility(View.GONE);
		groupId = getIntExtra("id");
		nameInput = (EditText) findViewById(R.id.name);
		findViewById(R.id.add).setOnClickListener(v -> {
			// The current member ids go along as ids so the picker can show those patients as
			// already joined.
			startActivityForResult(new Intent(this, InquiringListActivity.class).putExtra("ids", getMemberIds()), 5002);
		});
	}
	
	@Override
	public void refresh() {
		// A new group has nothing to fetch, so the form is shown blank with a count of 0 instead
		// of calling the base refresh.
		if (groupId <= 0) {
			showGroup(null, 0);
		} else {
			super.refresh();
		}
	}

	private void showGroup(String name, int count) {
		nameInput.setText(name);
		showMemberCount(count);
		rootView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public String getUrl() {
		return "groupDetailByDoctorCrmId";
	}

	@Override
	public Map<String, String> getApiParams() {
		Map<String, String> args = getLoginParams();
		args.put("groupId", String.valueOf(groupId));
		return args;
	};
	
	@Override
	protected String getListKey() {
		// The member array sits under this key in the detail response, and onResult reads it from
		// there.
		return "inquiringPatientVO";
	}
	
	@Override
	public void onResult(JSONObject jo) {
		// The list is replaced, not appended to, so a reload discards local additions and
		// removals.
		members.clear();
		List<JSONObject> list = JsonUtil.getObjectList(jo, getListKey());
		if (list != null && ! list.isEmpty()) {
			members.addAll(list);
		}
		// The count is taken after filling members, so a missing or empty list shows 0.
		showGroup(JsonUtil.getString(jo, "groupingName"), members.size());
	}
	
	@Override
	public void bindItem(View convertView, JSONObject jo) {
		final int memberId = JsonUtil.getInt(jo, "id");
		View cb = convertView.findViewById(R.id.cb);
		cb.setBackgroundResource(R.mipmap.patient_checkbox_delete);
		cb.setOnClickListener(v -> {
			// Removal happens at most once and the loop stops right after it, so the list is not
			// iterated further once it has changed.
			for (JSONObject json : members) {
				int id = JsonUtil.getInt(json, "id");
				if (id == memberId) {
					members.remove(jo);
					break;
				}
			}
			// Redisplaying from members keeps the shown rows and the count in step.
			displayList(members);
			showMemberCount(members.size());
		});
		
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
		// The label value decides which tag views show in this row.
		CrmConfig.applyTabVisibility(convertView, tabId);
		
		String remark = JsonUtil.getString(jo, "remarks");
		tv = (TextView) convertView.findViewById(R.id.remarks);
		// Blank or missing remarks hide the text but keep its layout space (INVISIBLE rather than
		// GONE).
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
	
	@Override
	public int getEmptyLayoutId() {
		return 0;
	}
	
	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}
	
	private void saveGroup() {
		String groupName = nameInput.getText().toString().trim();
		if (groupName.length() == 0) {
			showMessage("请输入分组名称");
			nameInput.requestFocus();
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (JSONObject jo : members) {
			int id = JsonUtil.getInt(jo, "id");
			// Members with an id of 0 or less are left out; for example, ids 12, 0, 15 become
			// "12,15".
			if (id <= 0) continue;
			if (sb.length() > 0) sb.append(",");
			sb.append(id);
		}
		Map<String, String> args = getLoginParams();
		args.put("name", groupName);
		args.put("ids", sb.toString());
		// Without an id the request carries only the name and ids.
		if (groupId > 0) {
			args.put("groupId", String.valueOf(groupId));
		}
		request("createGroupByNameAndDoctorCrmId", args, (success, msg, data) -> {
			if (success) {
				finish();
			} else {
				showMessage(msg, "保存失败");
			}
		});
	}
	
	private void showMemberCount(int count) {
		((TextView) findViewById(R.id.num)).setText(String.valueOf(count));
	}
	
	private String getMemberIds() {
		StringBuilder sb = new StringBuilder();
		// Unlike saveGroup, no id is filtered here; the picker skips any id that is not positive
		// when it parses this string.
		if (members != null && ! members.isEmpty()) {
			for (JSONObject jo : members) {
				if (sb.length() > 0) sb.append(",");
				sb.append(JsonUtil.getInt(jo, "id"));
			}
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Only a successful 5002 result with data is handled here; all other results go to the
		// base class.
		if (requestCode == 5002 && resultCode == RESULT_OK && data != null) {
			JSONObject rtnjo = JsonUtil.parseObject(data.getStringExtra("data"));
			List<JSONObject> rtnList = JsonUtil.getObjectList(rtnjo, "list");
			if (rtnList != null && ! rtnList.isEmpty()) {
				// Picks are appended without a duplicate check; the picker makes existing members
				// unselectable by disabling their rows.
				members.addAll(rtnList);
				displayList(members);
				showMemberCount(members.size());
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
