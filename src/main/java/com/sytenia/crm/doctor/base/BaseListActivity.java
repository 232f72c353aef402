/*
 * Base for list screens: it hands CommListActivity the shared list layout, list and swipe view
 * ids, empty and loading layouts and a divider colour. It also adds a loading dialog, login
 * parameters and title-bar helpers like BaseActivity. getApiParams, getRequestParams and
 * getLoginParams all resolve to LoginSession.getLoginParams for this activity.
 */
package com.sytenia.crm.doctor.base;

import android.app.Dialog;
import android.view.View;

import com.sytenia.comm.base.CommListActivity;
import com.sytenia.crm.doctor.R;
import com.sytenia.service.LoginSession;
import com.sytenia.service.TitleBarHelper;

import java.util.Map;

public abstract class BaseListActivity extends CommListActivity {
	private Dialog loadingDialog;

	@Override
	protected int getLayoutId() {
		// The list and swipe view ids returned below must exist in this layout.
		return R.layout.base_list_activity;
	}

	@Override
	protected int getListViewId() {
		return R.id.list_view;
	}

	@Override
	public int getEmptyLayoutId() {
		return R.layout.base_nodata;
	}

	@Override
	public int getLoadingLayoutId() {
		return R.layout.comm_loading;
	}

	@Override
	public int getDividerDrawableId() {
		// A colour resource is returned here as the divider drawable id.
		return R.color.graydc;
	}

	@Override
	public int getSwipeViewId() {
		return R.id.swipeView;
	}

	public void showLoadingDialog() {
		loadingDialog = TitleBarHelper.showDialog(this, loadingDialog);
	}

	public void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Dismissed here, as BaseActivity does, so a showing dialog does not outlive the activity
	 * window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideLoadingDialog();
	}

	/**
	 * Same login parameters that the other base classes return from getApiParams.
	 */
	public Map<String, String> getRequestParams() {
		return LoginSession.getLoginParams(this);
	}

	public Map<String, String> getApiParams() { return getRequestParams(); }
	public Map<String, String> getLoginParams() { return LoginSession.getLoginParams(this); }
	/**
	 * Returns null here, so getUrl is also null unless a subclass overrides getApiName.
	 */
	public String getApiName() { return null; }
	public String getUrl() { return getApiName(); }

	public boolean isElectronicPrescription() {
		return LoginSession.isDoctorRole();
	}

	@Override
	protected void setTitleText(final String titleText) {
		// Titles set this way always show the icon.
		setTitleBar(titleText, true);
	}

	@Override
	protected void setTitleAction(final String titleAction, final View.OnClickListener listener) {
		TitleBarHelper.setRightButton(this, titleAction, listener);
	}

	protected void setTitleBar(final String msg, final boolean showIcon) {
		TitleBarHelper.setTitleBar(this, msg, showIcon);
	}

	protected void setTitleBarWithAction(String msg, boolean showIcon, String titleAction, View.OnClickListener listener) {
		TitleBarHelper.setTitleBarWithRight(this, msg, showIcon, titleAction, listener);
	}

}
