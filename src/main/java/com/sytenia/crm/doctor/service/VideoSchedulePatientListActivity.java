/*
 * Lists the patients booked on one video schedule, inside the list screen that BaseListActivity
 * drives. initViews reads the schedule id and an optional display string from the launching
 * intent. getApiParams uses that id in the "findScheduledetail" request, so the id must be read
 * before the list loads. Each returned JSON row is bound into an inquiry_item view, and tapping a
 * row opens a chat with that patient's IM account. Pull-to-refresh is turned off, and a separate
 * layout shows when there are no rows.
 */
package com.sytenia.crm.doctor.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.NimInquiryHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

import org.json.JSONObject;

public class VideoSchedulePatientListActivity extends BaseListActivity {

	/**
	 * Schedule id from the "id" intent extra, sent as the scheduleId request parameter.
	 */
	private int scheduleId;

	@Override
	protected int getLayoutId() {
		return R.layout.service_schedule_patient_activity;
	}

	@Override
	protected void initViews() {
		setTitleText("");

		scheduleId = getIntExtra("id");
		String schedule = getStringExtra("scheduleStr");
		// The header text is set only when the extra is non-empty; otherwise the layout's own text
		// stays.
		if (!StringUtils.isEmpty(schedule)) {
			TextView t = (TextView) findViewById(R.id.scheduleStr);
			t.setText(schedule);
		}		
	}

	@Override
	public String getUrl() {
		return "findScheduledetail";
	}

	@Override
	public Map<String, String> getApiParams() {
		Map<String, String> params = this.getLoginParams();
		// The id is sent as text, e.g. 42 becomes "42".
		params.put("scheduleId", String.valueOf(scheduleId));
		return params;
	}

	@Override
	public void bindItem(View view, final JSONObject json) {
		ImageView image =  (ImageView) view.findViewById(R.id.imageUrl);
		ImageLoader.loadWithOptions(this, image, JsonUtil.getString(json, "imageUrl"));		
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(JsonUtil.getString(json, "name"));

		TextView sex = (TextView) view.findViewById(R.id.sex);
		sex.setText(JsonUtil.getString(json, "sexName"));
		TextView age = (TextView) view.findViewById(R.id.age);
		// Age arrives as an int and becomes display text through CrmConfig.ageText.
		age.setText(CrmConfig.ageText(JsonUtil.getInt(json, "age")));
		TextView statusName = (TextView) view.findViewById(R.id.statusName);
		statusName.setText(JsonUtil.getString(json, "statusName"));
		TextView patientDescribe = (TextView) view.findViewById(R.id.patientDescribe);
		patientDescribe.setText(JsonUtil.getString(json, "patientDescribe"));
		TextView adviceWayName = (TextView) view.findViewById(R.id.adviceWayName);
		adviceWayName.setText(JsonUtil.getString(json, "adviceWayName"));
		TextView createTimeStr = (TextView) view.findViewById(R.id.createTimeStr);
		createTimeStr.setText(JsonUtil.getString(json, "createTimeStr"));

		// The listener captures this row's json, so each row opens a chat with its own
		// patientImAccount.
		view.setOnClickListener(v -> NimInquiryHelper.startChatWithUser(this, JsonUtil.getString(json, "patientImAccount")));
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.inquiry_item;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// The list loads once, and pull-to-refresh gestures are ignored.
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	public int getEmptyLayoutId() {
		return R.layout.service_schedule_patient_nodata;	
	}
}
