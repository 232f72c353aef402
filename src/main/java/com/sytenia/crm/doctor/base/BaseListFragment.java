/*
 * Fragment version of BaseListActivity: it hands CommListFragment the list layout, view ids, empty
 * and loading layouts and divider colour. It also keeps one loading dialog in the host activity
 * and supplies login request parameters. The dialog methods ignore their View argument, and
 * onDestroy dismisses any dialog still showing.
 */
package com.sytenia.crm.doctor.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.sytenia.comm.base.CommListFragment;
import com.sytenia.crm.doctor.R;
import com.sytenia.service.LoginSession;
import com.sytenia.service.TitleBarHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseListFragment extends CommListFragment {
	private Dialog loadingDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.base_list_fragment;
	}

	@Override
	protected int getRefreshListViewId() {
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
	public int getHeaderLayoutId() { return getEmptyLayoutId(); }

	@Override
	public int getDividerDrawableId() {
		return R.color.graydc;
	}

	@Override
	public int getSwipeViewId() {
		return R.id.swipeView;
	}

	public void showLoading(final View view) {
		// The dialog is built against the host activity, not the fragment.
		loadingDialog = TitleBarHelper.showDialog(getActivity(), loadingDialog);
	}

	public void hideLoading(final View view) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Dismissed here, as BaseActivity does, so a showing dialog does not outlive the activity
	 * window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		hideLoading(null);
	}

	public void showLoadingDialog() {
		showLoading(null);
	}

	public void hideLoadingDialog() {
		hideLoading(null);
	}

	public Map<String, String> getRequestParams() {
		Context context = getContext();
		// With no context, as when the fragment is detached, an empty map is returned instead of
		// the login parameters.
		return context == null ? new HashMap<>() : LoginSession.getLoginParams(context);
	}

	public Map<String, String> getApiParams() { return getRequestParams(); }
	public Map<String, String> getLoginParams() { return LoginSession.getLoginParams(getContext()); }

	public boolean isElectronicPrescription() {
		return LoginSession.isDoctorRole();
	}

}
