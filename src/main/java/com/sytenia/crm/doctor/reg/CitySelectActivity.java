/*
 * Two-pane region picker that shows provinces in one list and the cities of the selected province
 * in another, and returns the tapped city to the caller. The province list is filled through the
 * base list overrides (getUrl, getRequestParams, bindItem), while the city pane has its own
 * adapter that loadCities fills from the "allCity" request. Both panes share seletedProvinceId:
 * binding a province row or tapping one sets it and triggers loadCities. Tapping a city ends the
 * screen with RESULT_OK and the city's JSON as a string.
 */
package com.sytenia.crm.doctor.reg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

import org.json.JSONObject;

public class CitySelectActivity extends BaseListActivity {

	/**
	 * Id of the highlighted province; 0 means nothing is chosen yet, which lets bindItem adopt the
	 * first row it binds.
	 */
	private int seletedProvinceId = 0;
	private CitySelectAdapter cityAdapter;

	@Override
	protected void initViews() {
		setTitleText("请选择地区");
		// The shared two-level layout carries a search bar that this picker hides.
		findViewById(R.id.second_selector_search).setVisibility(View.GONE);
		// The city pane, separate from the province list whose id getListViewId returns.
		ListView cityListView = (ListView) findViewById(R.id.city);
		cityAdapter = new CitySelectAdapter(this, R.layout.comm_name_item);
		cityListView.setAdapter(cityAdapter);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.reg_tow_level_activity;
	}

	@Override
	protected int getListViewId() {
		return R.id.province;
	}

	@Override
	public String getUrl() {
		return "allProvince";
	}

	@Override
	public Map<String, String> getRequestParams() {
		return getLoginParams();
	}

	@Override
	public void bindItem(View view, JSONObject item) {
		TextView tv = (TextView) view.findViewById(R.id.name);
		tv.setText(JsonUtil.getString(item , "name"));
		final int itemId = JsonUtil.getInt(item , "id");
		// A tap moves the selection, fetches that province's cities and calls refreshAdapter so
		// every province row is re-bound and the highlight follows.
		tv.setOnClickListener(v -> {
			seletedProvinceId = itemId;
			loadCities();

			refreshAdapter();
		});
		
		// the first province is selected by default
		if(seletedProvinceId == 0){
			// The id is non-zero after this, so later rows skip the branch and the cities load
			// once; e.g. rows with ids 12 then 15 leave 12 selected.
			seletedProvinceId = itemId;
			loadCities();
		}

		// Both colours are set on every bind so that, after refreshAdapter, only the row matching
		// seletedProvinceId is white.
		if (itemId == seletedProvinceId) {
			tv.setBackgroundColor(DeviceUtil.getColorById(this,R.color.white));
		} else {
			tv.setBackgroundColor(DeviceUtil.getColorById(this,R.color.transparent));
		}

	}

	@Override
	public int getItemLayoutId() {
		return R.layout.comm_name_item;
	}
	
	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	private void loadCities(){
		Map<String, String> paramsMap = getLoginParams();
		paramsMap.put("provinceId", String.valueOf(seletedProvinceId));
		// The adapter is cleared first so the previous province's cities disappear; null or empty
		// data leaves the city pane blank.
		request("allCity", paramsMap, (ok, data) -> {
			cityAdapter.clear();
			if (data != null && !(data.isEmpty())){
				cityAdapter.addAll(data);
			}
			cityAdapter.notifyDataSetChanged();
		});
	}
	
	private void bindCityItem(View view , JSONObject city) {
		TextView districtNameTV = (TextView) view.findViewById(R.id.name);
		districtNameTV.setText(JsonUtil.getString(city ,"name"));

		districtNameTV.setOnClickListener(v -> {
			// The whole city object goes back as a JSON string under "data"; HospitalActivity
			// reads "id" and "name" from it.
			setResult(Activity.RESULT_OK,
					new Intent().putExtra("data", String.valueOf(city)));
			finish();
		});
	}

	/**
	 * Adapter for the city pane: getView reuses convertView when given, otherwise inflates the
	 * item layout, then hands the row to bindCityItem.
	 */
	class CitySelectAdapter extends ArrayAdapter<JSONObject>{

		private LayoutInflater inflater;
		private int itemLayoutRes;

		CitySelectAdapter(Context context,int itemLayout) {
			super(context,itemLayout);
			inflater = LayoutInflater.from(context);
			itemLayoutRes = itemLayout;
		}

		@NonNull
		@Override
		public View getView(int i, View convertView, @NonNull ViewGroup parent) {
			final View view;
			if(convertView == null){
				view = inflater.inflate(this.itemLayoutRes,parent,false);
			}else{
				view = convertView;
			}
			bindItem(view,getItem(i));
			return view;
		}

		private void bindItem(View itemView, JSONObject cityData) {
			bindCityItem(itemView , cityData);
		}

	}



}
