/*
 * Two-pane department picker: the first-grade departments from "getFirstGradeDepartment" fill one
 * list, and choosing one loads its sub-departments from "getTwoLevelDepartment" into the second
 * pane. Tapping a sub-department, or picking one in SearchResultActivity, ends the screen through
 * returnDepartment with "departmentName" and "departmentId". The search bar launches
 * SearchResultActivity with request code 201, and onActivityResult relays its "name" and "id"
 * reply. seletedParentId links the first list to the second in the same way seletedProvinceId does
 * in the city picker.
 */
package com.sytenia.crm.doctor.reg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class DepartmentActivity extends BaseListActivity {

	/**
	 * Id of the highlighted first-grade department; the default 0 means none, so the first row
	 * bound is adopted.
	 */
	private int seletedParentId;
    private DepartmentAdapter departmentAdapter;
    /**
     * Hint shown on the search bar in initViews.
     */
    public String searchHint = "查找医院科室";

    @Override
	protected void initViews() {
		setTitleText("选择科室");

        TextView searchBtn = (TextView) findViewById(R.id.doctor_search_bar);
		ListView departmentListView = (ListView) findViewById(R.id.city);
		departmentAdapter = new DepartmentAdapter(this,R.layout.comm_name_item);
		departmentListView.setAdapter(departmentAdapter);

		// 设置searchHintText
        searchBtn.setHint(searchHint);
        // The binder is set on the DEPARTMENT enum constant itself before the constant is sent as
        // the "type" extra, and 201 routes the reply to onActivityResult.
        searchBtn.setOnClickListener(view -> {
            SearchResultActivity.REQUEST_TYPE type = SearchResultActivity.REQUEST_TYPE.DEPARTMENT;
            type.binder = new SearchResultActivity.DepartmentItemBinder();
            Intent intent = new Intent(DepartmentActivity.this , SearchResultActivity.class).putExtra("type" , type);
            startActivityForResult(intent , 201);
        });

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
		return "getFirstGradeDepartment";
	}

	@Override
	public Map<String, String> getRequestParams() {
		return getLoginParams();
	}

	@Override
	public void bindItem(View rowView, JSONObject item) {
		TextView tv = (TextView) rowView.findViewById(R.id.name);
		tv.setText(JsonUtil.getString(item , "name"));
		final int itemId = JsonUtil.getInt(item , "id");
		// A tap selects this parent, reloads the second pane and re-binds the rows so the white
		// highlight moves.
		tv.setOnClickListener(v -> {
			seletedParentId = itemId;
			loadSubDepartments();

			refreshAdapter();
		});

		// the first department is selected by default
		if (seletedParentId == 0) {
			// Once set, the id is non-zero, so only the first bound row triggers this default
			// load.
			seletedParentId = itemId;
			loadSubDepartments();
		}
		
		// Both branches run on each bind, so only the row whose id matches seletedParentId stays
		// white.
		if (itemId == seletedParentId) {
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

	private void loadSubDepartments(){
		Map<String, String> paramsMap = getLoginParams();
		paramsMap.put("parentId", String.valueOf(seletedParentId));
		// Clearing before adding drops the previous parent's sub-departments; null or empty data
		// leaves the pane empty.
		request("getTwoLevelDepartment", paramsMap, (ok, data) -> {
			departmentAdapter.clear();
			if (data != null && !(data.isEmpty()))
				departmentAdapter.addAll(data);
			departmentAdapter.notifyDataSetChanged();
		});
	}

    /**
     * Name and id are read at bind time and captured in the click listener.
     */
    private void bindDepartmentItem(View itemRowView, JSONObject departmentData) {
        String name = JsonUtil.getString(departmentData , "name");
        TextView nameTV = (TextView) itemRowView.findViewById(R.id.name);
        nameTV.setText(name);
        final int id = JsonUtil.getInt(departmentData , "id");
        nameTV.setOnClickListener(v -> returnDepartment(name, id));
    }

    /**
     * Single exit used by both list taps and search results, so callers always get the same two
     * extras.
     */
    private void returnDepartment(String name, int id) {
        Intent intent = new Intent();
        intent.putExtra("departmentName", name);
        intent.putExtra("departmentId", id);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply to request 201 is relayed; a missing "id" becomes -1 and a missing name
        // is passed on as null, while a cancelled search keeps this screen open.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK){
            if(data != null){
                String name = data.getStringExtra("name");
                int id = data.getIntExtra("id" , -1);
                returnDepartment(name, id);
            }
        }
    }

    /**
     * Adapter for the sub-department pane; it reuses convertView or inflates the item layout and
     * delegates binding to bindDepartmentItem.
     */
    class DepartmentAdapter extends ArrayAdapter<JSONObject> {
        private LayoutInflater inflater;
        private int itemLayoutRes;

        DepartmentAdapter(Context context, int itemLayout) {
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
            bindDepartmentItem(itemView , cityData);
        }

    }


}
