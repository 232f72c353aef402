/*
 * Lists drugs from the server for picking, filtered by a search keyword or by a category chosen in
 * a two-level category panel, and returns the choice to the caller. Rows already added (added ==
 * 1) toggle a pending removal kept in selectedIds. Other in-stock rows open ModifierDrugActivity,
 * and the drug it returns ends the screen at once. finishWithSelection is the only exit, reached
 * by the back button or a modifier result, and it always returns RESULT_OK with comma-joined
 * "deleteIds" and a "drug" JSON when present. The category tree is fetched on the first filter tap
 * and fetched again when a different parent category is picked.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.sytenia.comm.bean.DepartmentListEntity;
import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.comm.wedgit.SecondDepartmentView;
import com.sytenia.comm.wedgit.WebViewFragment;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.service.ImageHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PrescriptionSearchDrugActivity extends BaseListActivity implements ItemBinder{
	/**
	 * Null until queryTreeCategory succeeds. A filter tap while it is null or empty triggers a
	 * load.
	 */
	protected ArrayList<DepartmentListEntity> departments;
	protected SecondDepartmentView departmentView;
	protected EditText searchEdit;
	/**
	 * -1 means no category. When both ids start at -1, the filter controls stay hidden for the
	 * whole visit.
	 */
	protected int parentCategoryId;
	protected int categoryId;
	/**
	 * Comma-joined ids passed in by the caller and forwarded unchanged with every page request.
	 */
	protected String addedIds;

	protected String categoryName;
	protected SecondDepartmentView.DepartmentSelection departmentSelection = new SecondDepartmentView.DepartmentSelection();

	/**
	 * JSON of the drug returned by the modifier screen. When it is non-empty it is sent back as
	 * "drug".
	 */
	public String selectedDrug;
	/**
	 * Ids of rows marked as added that the user chose to remove. Clicking such a row again unmarks
	 * it. The set is sent back as "deleteIds".
	 */
	protected Set<Integer> selectedIds = new HashSet<>();

	@Override
	protected int getLayoutId() {
		return R.layout.mypharmacy_search_activity;
	}

	@Override
	protected int getTitleBarId() {
		return R.id.search_view;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupEmptyAction();
	}

	private void setupEmptyAction() {
		// Tapping the empty view's content logs a stat event and opens the dialer. ACTION_VIEW
		// with a tel: URI only fills in the number and does not place the call.
		emptyView.findViewById(R.id.empty_content).setOnClickListener(v ->{
			String title="400-0000-000";

			StatService.onEvent(this, title, title, 1);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("tel:400-0000-000"));
			startActivity(intent);
		});
	}

	@Override
	protected void initViews() {
		setTitleText("选择药品");
		findViewById(R.id.filter).setOnClickListener(v -> {
			// Shows the panel at once when the tree is loaded. Otherwise it loads the tree, and
			// the load callback shows the panel.
			if (departments != null && departments.size() > 0) {
				departmentView.showWithSelection(departmentSelection);
			} else {
				loadDepartments(true);
			}
		});

		findViewById(R.id.back).setOnClickListener(v -> {
			// Back closes an open category panel first. Otherwise it leaves through
			// finishWithSelection, so even a visit with no changes returns RESULT_OK.
			if (departmentView != null && departmentView.isShowing()) {
				departmentView.hide();
			} else {
				finishWithSelection();
			}
		});

		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setOnEditorActionListener((v, actionId, event) -> {
			boolean handled = false;
			// Only the search IME action reloads the list. Other actions return false and are left
			// to the system.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideKeyboard();
				refresh();
				handled = true;
			}
			return handled;
        });

		addedIds = getStringExtra("addedIds");

		parentCategoryId = getIntExtra("parent_category_id", -1);
		categoryName = getStringExtra("category_name");
		categoryId = getIntExtra("categoryId", -1);

		departmentView = (SecondDepartmentView) findViewById(R.id.department_view);

		// Without a starting category, neither the panel nor the filter button is shown and no
		// callback is set, so only keyword search applies.
		if(categoryId == -1 && parentCategoryId == -1) {
			departmentView.setVisibility(View.GONE);
			findViewById(R.id.filter).setVisibility(View.GONE);
		} else {
			departmentView.setCallBack(selection -> {
				categoryId = selection.childId;
				// A different parent category reloads the category tree, then the drug list. The
				// same parent only reloads the drug list.
				if(selection.departmentId != parentCategoryId) {
					parentCategoryId = selection.departmentId;
					loadDepartments(false);
				} else {
					refresh();
				}
				// The title follows the picked parent's name. updateTitle ignores empty names,
				// which keeps the previous title.
				categoryName = selection.departmentName;
				updateTitle();
			});
		}

		updateTitle();
	}

	protected void loadDepartments(boolean changeContent) {
		showLoading();
		// On failure the departments stay unloaded, so the next filter tap tries again. Loading is
		// hidden either way. A filter tap (changeContent) shows the panel; a pick under another
		// parent category reloads the drugs of the picked category.
		request("queryTreeCategory", getLoginParams(), (HttpClient.StringCallback) (success, msg, data) -> {
			if (success) {
				// Rebuilt on each success so a reload replaces the old tree. Entries that Gson
				// maps to null are skipped.
				departments = new ArrayList<>();
				List<JSONObject> list = JsonUtil.parseObjectList(data);
				for (int i = 0, n = list.size(); i < n; i++) {
					JSONObject obj = list.get(i);
					Gson gson = new Gson();
					DepartmentListEntity departmentListEntity = gson.fromJson(obj.toString(), new TypeToken<DepartmentListEntity>() {
					}.getType());
					if (departmentListEntity != null)
						departments.add(departmentListEntity);
				}
				departmentView.setData(departments);

				if (changeContent) {
					departmentView.showWithSelection(departmentSelection);
				} else {
					refresh();
				}
			}
			hideLoading();
		});
	}

	private void updateTitle() {
		if(!TextUtils.isEmpty(categoryName)) {
			TextView titleTV = (TextView) findViewById(R.id.label);
			titleTV.setText(categoryName);
		}
	}

	@Override
	public String getUrl() {
		return "queryMedicinalsByCategory";
	}

	@Override
	public Map<String, String> getApiParams() {
		Map<String, String> params = getLoginParams();

		// A keyword takes priority over the category: when text is typed, categoryId is not sent.
		// With neither, no filter is sent.
		String keywords = getSearchKeyword();
		if (!StringUtils.isEmpty(keywords)) {
			params.put("productName", keywords);
		} else if(categoryId != -1) {
			params.put("categoryId", String.valueOf(categoryId));
		}

        if(!StringUtils.isEmpty(addedIds)) {
            params.put("addedIds", addedIds);
        }

		// Page number and size come from the base list's paging.
		params.put("pageNo", String.valueOf(getPageIndex()));
		params.put("pageSize", String.valueOf(getPageSize()));

		return params;
	}

	protected String getSearchKeyword() {
		return searchEdit.getText().toString().trim();
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.mypharmacy_search_item;
	}

	@Override
	public void bindItem(View contentView, JSONObject data) {
		ImageView image = (ImageView) contentView.findViewById(R.id.image);
		String imageUrl = ImageHelper.toAbsoluteUrl(JsonUtil.getString(data, "image"));
		ImageLoader.loadImage(this, image, imageUrl);

		// 药品数量,为0时不能加入
		int quantity = JsonUtil.getInt(data,"quantity");
		TextView quantityText =(TextView) contentView.findViewById(R.id.quantity);
		// Counts above 99 are capped in the label: 150 shows "99+" and 7 shows "7".
		quantityText.setText(quantity>99?"99+":String.valueOf(quantity));

		// "selfMerchant": true (true为自营 false 非自营)
		if (JsonUtil.getBoolean(data, "selfMerchant"))
			contentView.findViewById(R.id.selfMerchant).setVisibility(View.VISIBLE);
		else
			contentView.findViewById(R.id.selfMerchant).setVisibility(View.GONE);

		TextView productName = (TextView) contentView.findViewById(R.id.productName);
		productName.setText(JsonUtil.getString(data, "productName"));

		TextView norms = (TextView) contentView.findViewById(R.id.norms); // 规格
		// The item layout may not contain norms, so it is set only when found.
		if (norms != null)
			norms.setText(JsonUtil.getString(data, "norms"));

		TextView manufacturer = (TextView) contentView.findViewById(R.id.manufacturer);
		manufacturer.setText(JsonUtil.getString(data, "manufacturer"));

		TextView price = (TextView) contentView.findViewById(R.id.price);
		price.setText(String.valueOf(JsonUtil.getDouble(data, "price")));

		String proportionName = JsonUtil.getString(data, "proportionName");
		// The proportion block is shown only when proportionName is non-empty, and hidden
		// otherwise.
		if(!StringUtils.isEmpty(proportionName)) {
			TextView proportionNameText = (TextView) contentView.findViewById(R.id.proportionName);
			proportionNameText.setText(proportionName);
			TextView proportionIntText = (TextView) contentView.findViewById(R.id.proportionInt);
			proportionIntText.setText(JsonUtil.getString(data,"proportionStr"));
			contentView.findViewById(R.id.proportionLL).setVisibility(View.VISIBLE);
		} else {
            contentView.findViewById(R.id.proportionLL).setVisibility(View.GONE);
        }

		// 操作区域
		TextView buttonTextView = (TextView) contentView.findViewById(R.id.btn_add);
		View controlView = contentView.findViewById(R.id.control_view);
		// The button's label, colour and click are set by the three-argument bindItem, the same
		// ItemBinder method this activity hands to the description fragment as its listener.
		bindItem(buttonTextView, controlView, data);

		// 说明书
		View desc = contentView.findViewById(R.id.desc);
		desc.setOnClickListener(v -> {
			// The description page is keyed by skuId. The fragment is kept in descFragment so an
			// add or remove can close it.
			String url = "http://m.pharmacy.example/wap/interfaces/getItemDesc.action?itemId=" + JsonUtil.getInt(data, "skuId");
			descFragment = new WebViewFragment();
			descFragment.setListener(this);
			descFragment.showWebPage(this, url, "说明书", data);
		});
	}

	protected WebViewFragment descFragment;
	@Override
	public int getEmptyLayoutId() {
		return R.layout.mypharmacy_search_nodata;
	}

	private void finishWithSelection() {
		// Always returns RESULT_OK, even with no extras. For example, selectedIds {12, 30} gives
		// "deleteIds" of "12,30" or "30,12", because HashSet order is not fixed.
		Intent data = new Intent();
		if(!selectedIds.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for(Integer id: selectedIds) {
				if(builder.length() != 0) {
					builder.append(",");
				}
				builder.append(id);
			}
			data.putExtra("deleteIds", builder.toString());
		}
		if(!StringUtils.isEmpty(selectedDrug)) {
			data.putExtra("drug", selectedDrug);
		}
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void openModifyDrug(JSONObject drug) {
		Intent intent = new Intent(this, ModifierDrugActivity.class);
		intent.putExtra("data", String.valueOf(drug));
		startActivityForResult(intent, 0x458);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0x458 && resultCode == Activity.RESULT_OK) {
			// The modifier's "drug" becomes the selection and the screen returns at once, so one
			// visit adds at most one new drug.
			selectedDrug = data.getStringExtra("drug");
			finishWithSelection();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void dismissDescFragment(){
		if(descFragment!=null){
			descFragment.dismiss();
		}
	}

	@Override
	public void bindItem(TextView buttonView, View controlView, JSONObject data) {
		// Three states: added and marked for removal shows the add label in green and unmarks on
		// click; added and unmarked shows the remove label in orange and marks on click; not added
		// shows the add label, green and opening the modifier when quantity is above 0, grey with
		// no click otherwise.
		int quantity = JsonUtil.getInt(data, "quantity");
		// The removal mark is keyed by the row's "id", which is the value later sent in deleteIds.
		int skuId = JsonUtil.getInt(data, "id");
		int added = JsonUtil.getInt(data, "added");
		boolean selected = added == 1;
		boolean checked = selectedIds.contains(skuId);
		if(selected) {
			if(checked)  {
				buttonView.setText(isElectronicPrescription() ? "加入处方" : "加入推荐");
				buttonView.setBackgroundResource(R.drawable.mypharmacy_search_button_green_shape);
				controlView.setOnClickListener(v -> {
					selectedIds.remove(skuId);
					// Redrawing flips this row's label and colour. Any open description page is
					// then closed.
					refreshAdapter();
					dismissDescFragment();
				});
			} else {
				buttonView.setText(isElectronicPrescription() ? "移除处方" : "移除推荐");
				buttonView.setBackgroundResource(R.drawable.mypharmacy_search_button_orange_shape);
				controlView.setOnClickListener(v -> {
					selectedIds.add(skuId);
					refreshAdapter();
					dismissDescFragment();
				});
			}
		} else {
			buttonView.setText(isElectronicPrescription() ? "加入处方" : "加入推荐");
			if(quantity > 0) {
				buttonView.setBackgroundResource(R.drawable.mypharmacy_search_button_green_shape);
				controlView.setOnClickListener(v -> {
					openModifyDrug(data);
					dismissDescFragment();
				});
			} else {
				buttonView.setBackgroundResource(R.drawable.mypharmacy_search_button_gray_shape);
				// When quantity is 0 or below, clicks do nothing.
				controlView.setOnClickListener(null);
			}
		}

	}
}
