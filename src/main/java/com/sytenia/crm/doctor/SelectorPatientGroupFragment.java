/*
 * Turns the patient group list into a multi-select picker. Group rows, patient rows and a
 * select-all box all write to one shared selection, and a submit button hands the chosen keys and
 * names to a DialogResultListener. Preselected ids arrive as a comma list in the arguments, which
 * setResultListener parses, so arguments must be set before it is called. onPageLoaded rebuilds
 * groupEntities and groupKeys from the adapter rows and marks children found in the selection. The
 * bind methods read those flags, and click handlers push changes through applyGroupCheck or
 * applyCheckAll into updateSelection, which edits selectedIds and selectedNames and refreshes the
 * count on the button.
 */
package com.sytenia.crm.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytenia.comm.bean.DialogResultListener;
import com.sytenia.comm.bean.GroupPatientEntity;
import com.sytenia.comm.bean.ListPosition;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectorPatientGroupFragment extends PatientGroupFragment {
	/**
	 * When true, selections are keyed by patientId with the row id as value; when false, they are
	 * keyed by row id with the child's groupingId as value.
	 */
	private boolean patientIdMode;
	private SparseIntArray selectedIds = new SparseIntArray(); //被选中数据， key - value : 会话ID - 分组ID/残余患者ID
	/**
	 * Display names under the same keys as selectedIds; submitSelection joins them in the same key
	 * order.
	 */
	private SparseArray<String> selectedNames = new SparseArray<>();

	/**
	 * Parsed group entities by numeric groupingId, filled in onPageLoaded; the check flags live on
	 * these objects and their children.
	 */
	private SparseArray<GroupPatientEntity> groupEntities = new SparseArray<>();
	/**
	 * Group keys in adapter row order, so a row's parentPosition indexes this list to find its
	 * entity in groupEntities.
	 */
	private List<Integer> groupKeys = new ArrayList<>();
	private CheckBox allCheckBox;
	private TextView submitButton;
	private DialogResultListener resultListener;

	public void setPatientIdMode(boolean patientIdMode) {
		this.patientIdMode = patientIdMode;
	}

	/**
	 * Parsing happens here, so arguments set after this call are not read.
	 */
	public void setResultListener(DialogResultListener resultListener) {
		this.resultListener = resultListener;
		Bundle args = getArguments();
		if (args != null) {
			String selectedIds = args.getString("selector_params_const");
			parseSelectedArgs(selectedIds);
		}
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.selector_main_mypatient_item;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.selector_layout_patient_group;
	}

	@Override
	protected int getPatientItemLayoutId() {
		return R.layout.selector_main_mypatient_patient_item;
	}

	@Override
	protected void onPatientViewBound(View view, final int id, final int patientId) {
		view.findViewById(R.id.parentPic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PatientDetailActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("patientId", patientId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Each numeric entry is stored with its position in the list as a placeholder value, e.g.
	 * "12,x,30" gives 12→0 and 30→2 and skips "x"; an empty or null string clears the selection
	 * instead.
	 */
	private void parseSelectedArgs(String selectedIds) {
		if (!TextUtils.isEmpty(selectedIds)) {
			String[] array = selectedIds.split(",");
			for (int i = 0; i < array.length; i++) {
				if (TextUtils.isDigitsOnly(array[i])) {
					this.selectedIds.put(Integer.parseInt(array[i]), i);
				}
			}
		} else
			this.selectedIds.clear();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		allCheckBox = (CheckBox) view.findViewById(R.id.all_selector);
		submitButton = (TextView) view.findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSelection();
			}
		});

		allCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyCheckAll(1, allCheckBox.isChecked());
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * SparseIntArray keeps keys sorted, so keys 30 and 12 named B and A come out as "12,30" and
	 * "A,B". The last comma of each builder is cut off, which needs at least one entry, hence the
	 * empty check first.
	 */
	private void submitSelection() {
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		int size = selectedIds.size();
		if (size == 0) {
			showMessage("请至少选择一个患者");
		} else {
			for (int i = 0; i < size; i++) {
				int key = selectedIds.keyAt(i);
				sb1.append(key).append(",");
				sb2.append(selectedNames.get(key)).append(",");
			}
			String result1 = sb1.subSequence(0, sb1.length() - 1).toString();
			String result2 = sb2.subSequence(0, sb2.length() - 1).toString();
			if (resultListener != null)
				resultListener.confirmData(result1, result2);
		}
	}

	/**
	 * A patient row's change recomputes its group's flag from all children and then the select-all
	 * state; groups whose groupingId is not numeric are left alone.
	 */
	private void onChildCheckChanged(boolean isChecked, View view) {
		GroupPatientEntity entity = getGroupEntity(view);
		if (!TextUtils.isEmpty(entity.groupingId) && TextUtils.isDigitsOnly(entity.groupingId)) {
			int groupId = Integer.parseInt(entity.groupingId);
			applyGroupCheck(-1, isChecked, groupId);
		}
	}

	/**
	 *
	 * @param mode 0 - Just iterate groups to determine isChecked whether all group selected;
	 *             1 - apply isChecked to all groups and their children;
	 * @param isChecked the check state to apply
	 *
	 */
	private void applyCheckAll(int mode, boolean isChecked) {
		if (groupEntities != null) {
			int length = groupEntities.size();
			for (int i = 0; i < length; i++) {
				int key = groupKeys.get(i);
				GroupPatientEntity entity = groupEntities.get(key);
				// Mode 0 stops at the first unchecked group and clears the select-all box without
				// refreshing the count; it reaches the final setChecked only when every group is
				// checked.
				if (mode == 0) {
					if (!entity.isChecked) {
						allCheckBox.setChecked(false);
						return;
					}
				} else {
					entity.isChecked = isChecked;
					List<GroupPatientEntity.InquiringPatientVOBean> children = entity.inquiringPatientVO;
					if (children != null) {
						int length2 = children.size();
						for (int j = 0; j < length2; j++) {
							GroupPatientEntity.InquiringPatientVOBean child = children.get(j);
							if (mode == 1)
								child.isChecked = isChecked;
							// Every child is run through updateSelection so the selection maps
							// follow the new flags.
							updateSelection(child);
						}
					}
				}
			}
			allCheckBox.setChecked(isChecked);
			refreshSubmitText();
		}
	}

	/**
	 * Mode 1 comes from a group row click and sets every child; any other mode recomputes the
	 * group from its children and then rechecks select-all. Either way the adapter is refreshed so
	 * rows rebind from the flags.
	 */
	private void applyGroupCheck(int mode, boolean isChecked, int groupId) {
		if (groupEntities != null) {
			if (mode == 1)
				applyGroupChildren(groupId, isChecked, true);
			else {
				applyGroupChildren(groupId, isChecked, false);
				applyCheckAll(0, isChecked);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With checkALl, each child takes isChecked; without it, the group flag becomes the AND of the
	 * child flags, which is true for an empty list. A null child list leaves the group flag and
	 * the button text untouched.
	 */
	private void applyGroupChildren(int groupKey, boolean isChecked, boolean checkALl) {
		GroupPatientEntity entity = groupEntities.get(groupKey);
		List<GroupPatientEntity.InquiringPatientVOBean> children = entity.inquiringPatientVO;
		boolean results = true;
		if (children != null) {
			int length = children.size();
			for (int i = 0; i < length; i++) {
				GroupPatientEntity.InquiringPatientVOBean child = children.get(i);
				if (checkALl) {
					child.isChecked = isChecked;
				} else {
					results = results && child.isChecked;
				}
				updateSelection(child);
			}
			entity.isChecked = results;
			refreshSubmitText();
		}
	}

	/**
	 * A checked child is added only if its key is absent, so the first row seen for a key keeps
	 * its value and name. An unchecked child is removed only if the stored value matches its own.
	 * For example, in patientIdMode with patient 7 under rows 3 and 5, checking row 3 stores 7→3,
	 * and unchecking row 5 leaves it.
	 */
	private void updateSelection(GroupPatientEntity.InquiringPatientVOBean child) {
		if (child.isChecked) {
			if (selectedIds.indexOfKey(patientIdMode ? child.patientId : child.id) < 0) {
				selectedIds.put(
						(patientIdMode ? child.patientId : child.id),
						patientIdMode ? child.id : child.groupingId
				);
				selectedNames.put(patientIdMode ? child.patientId : child.id, child.name);
			}
		} else {
			if (patientIdMode) {
				if (selectedIds.get(child.patientId) == child.id) {
					selectedIds.delete(child.patientId);
				}
			} else {
				if (selectedIds.get(child.id) == child.groupingId) {
					selectedIds.delete(child.id);
				}
			}
		}
	}

	/**
	 * Fills the selector_count format with the number of selected keys.
	 */
	private void refreshSubmitText() {
		String submitText = getString(R.string.selector_count);
		submitButton.setText(String.format(submitText, selectedIds.size()));
	}

	@Override
	public void onPageLoaded(int pageSize, int pageIndex) {
		int length = adapter.getCount();
		for (int i = 0; i < length; i++) {
			JSONObject groupData = adapter.getItem(i);
			GroupPatientEntity entity = new Gson().fromJson(
					groupData.toString(),
					new TypeToken<GroupPatientEntity>(){}.getType());
			// 默认分组处理
			if (TextUtils.isEmpty(entity.groupingId)) {
				// Groups with no groupingId are treated as group 0.
				entity.groupingId = "0";
			}
			List<GroupPatientEntity.InquiringPatientVOBean> children = entity.inquiringPatientVO;
			if (children != null) {
				int length2 = children.size();
				for (int j = 0; j < length2; j++) {
					GroupPatientEntity.InquiringPatientVOBean child = children.get(j);
					// Children carry the numeric group id, which updateSelection stores as the
					// value when patientIdMode is off.
					child.groupingId = Integer.parseInt(entity.groupingId);
					int length3 = selectedIds.size();
					// The flag is reset on every pass and ends true only on a key match; with an
					// empty selection this loop does not run and the parsed flag stays.
					for (int k = 0; k < length3; k++) {
						int key = selectedIds.keyAt(k);
						child.isChecked = ((patientIdMode ? child.patientId : child.id) == key) ? true : false;
						if (child.isChecked) {
							// an id from the arguments gets its row's value and name, as updateSelection keeps them
							selectedIds.put(key, patientIdMode ? child.id : child.groupingId);
							selectedNames.put(key, child.name);
							break;
						}
					}
				}
			}
			if (TextUtils.isDigitsOnly(entity.groupingId)) {
				groupEntities.put(Integer.parseInt(entity.groupingId), entity);
				groupKeys.add(Integer.parseInt(entity.groupingId));
			}
		}
	}

	@Override
	public void bindItem(View view, JSONObject jo) {
		super.bindItem(view, jo);
		int groupingId = JsonUtil.getInt(jo, "groupingId");
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_selector);
		GroupPatientEntity entity = groupEntities.get(groupingId);
		if (entity != null && entity.count > 0) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(groupEntities.get(groupingId).isChecked);
			// Row and box clicks both flip the group through mode 1; the box's own toggle is then
			// replaced by the entity flag when the adapter refresh rebinds the row.
			view.findViewById(R.id.selector_item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					applyGroupCheck(1, !groupEntities.get(groupingId).isChecked, groupingId);
				}
			});
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					applyGroupCheck(1, !groupEntities.get(groupingId).isChecked, groupingId);
				}
			});
		} else {
			checkBox.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void bindPatientItem(final View view, JSONObject jo) {
		super.bindPatientItem(view, jo);
		final CheckBox checkBox = (CheckBox)view.findViewById(R.id.child_selector);
		final GroupPatientEntity.InquiringPatientVOBean bean = getChildBean(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox and the bean flag are flipped separately; the bean flag is what
				// feeds the selection.
				checkBox.setChecked(!checkBox.isChecked());
				if (view.getTag() != null && bean != null) {
					bean.isChecked = !bean.isChecked;
					onChildCheckChanged(bean.isChecked, view);
				}
			}
		});
		if (bean != null) {
			checkBox.setChecked(bean.isChecked);
			onChildCheckChanged(bean.isChecked, view);
		}
	}

	public GroupPatientEntity getGroupEntity(View convertView) {
		// The view tag must be a ListPosition whose parentPosition is a valid index into
		// groupKeys.
		ListPosition lp = (ListPosition)convertView.getTag();
		int position = lp.parentPosition;
		int key = groupKeys.get(position);
		return groupEntities.get(key);
	}

	public GroupPatientEntity.InquiringPatientVOBean getChildBean(View view){
		ListPosition lp = (ListPosition)view.getTag();

		int groupIndex = lp.parentPosition;
		int key = groupKeys.get(groupIndex);
		// Returns null when the group or its child list is missing, or when the child position is
		// not below the group's count.
		if(groupEntities.get(key) != null && groupEntities.get(key).inquiringPatientVO != null
				&& groupEntities.get(key).count > lp.position){

			return groupEntities.get(key).inquiringPatientVO.get(lp.position);
		}else
			return null;
	}
}
