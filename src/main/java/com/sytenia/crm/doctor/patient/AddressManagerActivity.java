/*
 * Lets the user drill down from province to city to county on one list screen, then returns the
 * chosen region to the caller. The level field drives everything: getUrl and getApiParams pick the
 * endpoint and parent id from it. Each tap below level 2 stores the tapped id and name, raises
 * level and refreshes the same list. A tap at level 2 puts all six ids and names into a RESULT_OK
 * Intent and finishes.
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

public class AddressManagerActivity extends BaseListActivity {

	/**
	 * Current step: 0 lists provinces, 1 lists the cities of provinceId, 2 lists the counties of
	 * cityId; it only ever increases.
	 */
	private int level = 0;//0、1、2
	private int provinceId;
	private String provinceName;
	private int cityId;
	private String cityName;
	
	@Override
	protected void initViews() {
		setTitleText("区域选择");
	}

	@Override
	public String getUrl() {
		// For example, level 1 gives allCity; any value other than 0 or 1 falls through to
		// allCounty.
		return (level == 0) ? "allProvince" : (level == 1) ? "allCity" : "allCounty";
	}

	@Override
	public Map<String, String> getApiParams() {
		Map<String, String> args = getLoginParams();
		// Only the current step's parent id is added; at level 0 the login params go out alone.
		if (level == 1) args.put("provinceId", String.valueOf(provinceId));
		if (level == 2) args.put("cityId", String.valueOf(cityId));
		return args;
	}

	@Override
	public void bindItem(View convertView, JSONObject jo) {
		TextView tv = (TextView) convertView.findViewById(R.id.name);
		String name = JsonUtil.getString(jo, "name");
		tv.setText(name);
		int id = JsonUtil.getInt(jo, "id");
		tv.setOnClickListener(v -> {
			if (level == 0) {
				provinceId = id;
				provinceName = name;
				setTitleText(provinceName);
				// The level must be raised before refresh() so that getUrl and getApiParams build the
				// next step's request.
				level ++;
				refresh();
			} else if (level == 1) {
				cityId = id;
				cityName = name;
				setTitleText(provinceName + cityName);
				level ++;
				refresh();
			} else {
				Intent its = new Intent();
				its.putExtra("provinceId", provinceId);
				its.putExtra("provinceName", provinceName);
				its.putExtra("cityId", cityId);
				its.putExtra("cityName", cityName);
				its.putExtra("countyId", id);
				its.putExtra("countyName", name);
				setResult(RESULT_OK, its);
				finish();
			}
		});
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.comm_name_item;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}
}
