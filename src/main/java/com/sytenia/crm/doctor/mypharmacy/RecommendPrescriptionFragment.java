/*
 * Shows the system list of common prescriptions or recommendations from getSystemPrescription
 * inside the shared base fragment. With type 1, the row action adds the entry to the doctor's
 * common list and, on success, switches a MyPharmacyActivity host to its first tab. With other
 * types, the action opens the editor to use the entry. Tapping a row calls openDetail with 2.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.wedgit.SwipeView;
import com.sytenia.crm.doctor.R;

import org.json.JSONObject;

/**
 * 系统常用处方/推荐
 */
public class RecommendPrescriptionFragment extends BasePrescriptionFragment {

	@Override
	public String getUrl() {
		return "getSystemPrescription";
	}

	@Override
	public int getDividerDrawableId() {
		return R.color.transparency;
	}

	@Override
	public void updateActionViews(LinearLayout addLayout, TextView addAction, SwipeView swipeView, JSONObject data) {
		// Swiping is off for system entries, and the action area is always shown.
		swipeView.setEnabled(false);
		if (getType() == 1) {
			int doctorAddFlag = JsonUtil.getInt(data, "doctorAddFlag");
			// A doctorAddFlag of 1 only changes the label to the already-added text.
			if (doctorAddFlag == 1) {
				addAction.setText(isPrescription() ? "已添加常用处方" : "已添加常用推荐");
			} else {
				addAction.setText(isPrescription() ? "加入常用处方" : "加入常用推荐");
			}
		} else {
			addAction.setText(isPrescription() ? "使用该处方" : "使用该推荐");
		}
		addLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onAddSucceeded() {
		// Only a MyPharmacyActivity host switches tabs. Other hosts are left as they are.
		FragmentActivity activity = getActivity();
		if(activity instanceof MyPharmacyActivity) {
			MyPharmacyActivity myPharmacyActivity = MyPharmacyActivity.class.cast(activity);
			myPharmacyActivity.selectFirstTab();
		}
	}

	@Override
	public void onAddClick(JSONObject data) {
		if (getType() == 1) {
			addToCommon(data);
		} else {
			openEditor(data);
		}
	}

	@Override
	public void onItemClick(JSONObject data) {
		openDetail(data, 2);
	}

	@Override
	public void onHeaderViewCreated(View contentView) {
		TextView content = (TextView)contentView.findViewById(R.id.empty_text);
		content.setText("暂无常用推荐药品，赶紧去设置吧");
	}
}
