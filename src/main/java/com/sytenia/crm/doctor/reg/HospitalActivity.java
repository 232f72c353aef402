/*
 * Paged hospital picker: the list loads from "findHospitalInfo" with page parameters and an
 * optional city filter. The city label opens CitySelectActivity (request 200); its reply sets the
 * filter, updates the label and reloads the list. The search bar opens SearchResultActivity for
 * hospitals (request 201). A tapped row or a search result ends the screen through returnHospital.
 */
package com.sytenia.crm.doctor.reg;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;

import java.util.Map;

import org.json.JSONObject;

public class HospitalActivity extends BaseListActivity {

	/**
	 * 0 means no city filter, which matches the default label in selectedCityName.
	 */
	private int selectedCityId;
    private TextView cityView;
    private String selectedCityName = "全国";

    @Override
	protected int getLayoutId() {
		return R.layout.reg_hospital_activity;
	}

	@Override
	protected void initViews() {
		setTitleText("选择医院");
		cityView = (TextView) findViewById(R.id.city);
        cityView.setText(selectedCityName);
		cityView.setOnClickListener(view -> startActivityForResult(new Intent(HospitalActivity.this , CitySelectActivity.class), 200));

        findViewById(R.id.doctor_search_bar).setOnClickListener(view -> {
            SearchResultActivity.REQUEST_TYPE type = SearchResultActivity.REQUEST_TYPE.HOSPITAL;
            type.binder = new SearchResultActivity.HospitalItemBinder();
            Intent intent = new Intent(HospitalActivity.this , SearchResultActivity.class).putExtra("type" , type);
            startActivityForResult(intent , 201);
        });
	}


	@Override
	public String getUrl() {
		return "findHospitalInfo";
	}

	@Override
	public Map<String, String> getRequestParams() {
		Map<String, String> paramsMap = getLoginParams();
		// Paging values come from the base list; cityId is left out while it is 0, so the request
		// has no city filter.
		paramsMap.put("pageNo", String.valueOf(getPageIndex()));
		paramsMap.put("pageSize", String.valueOf(getPageSize()));
		if (selectedCityId != 0) {
			paramsMap.put("cityId", String.valueOf(selectedCityId));
		}
		return paramsMap;
	}


    @Override
    public void bindItem(View itemRowView, JSONObject item) {
		final String hospitalName = JsonUtil.getString(item , "hospitalName");
        TextView nameTV = (TextView) itemRowView.findViewById(R.id.name);
        nameTV.setText(hospitalName);

        // The id is read from the row's JSON when the row is tapped.
        nameTV.setOnClickListener(v -> returnHospital(hospitalName, JsonUtil.getInt(item , "id")));

    }

	@Override
	public int getItemLayoutId() {
		return R.layout.comm_name_item;
	}
    @Override
    public int getEmptyLayoutId() {
        return R.layout.reg_hospital_nodata;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only replies that are OK and carry data are handled here; anything else goes straight to
        // super.
        if(data != null && resultCode == Activity.RESULT_OK){
            if (requestCode == 200) {
                // 选择地区返回
                final JSONObject object = JsonUtil.parseObject(data.getStringExtra("data"));
                if (object != null) {
                    selectedCityId = JsonUtil.getInt(object , "id");
                    selectedCityName = JsonUtil.getString(object,"name");
                    cityView.setText(selectedCityName);
                    refresh();
                }
                return;
            } else if (201 == requestCode) {
                // 医院选择完毕返回
                String hospitalName = data.getStringExtra("hospitalName");
                // A missing "hospitalId" becomes -1 and is still returned.
                int hospitalId = data.getIntExtra("hospitalId", -1);
				returnHospital(hospitalName, hospitalId);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Shared exit for list taps and search results, so both send the "hospitalName" and
	 * "hospitalId" extras.
	 */
	private void returnHospital(String hospitalName, int hospitalId) {
		setResult(Activity.RESULT_OK,
				new Intent().putExtra("hospitalName", hospitalName)
						.putExtra("hospitalId", hospitalId));
		finish();
	}

}
