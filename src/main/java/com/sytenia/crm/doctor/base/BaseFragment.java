/*
 * Fragment counterpart of BaseActivity: one loading dialog shown in the host activity, login
 * request parameters, and a title bar set on the fragment's root view. showLoading and hideLoading
 * never use their View argument, so the no-argument dialog methods pass null.
 */
package com.sytenia.crm.doctor.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.sytenia.comm.base.CommFragment;
import com.sytenia.service.LoginSession;
import com.sytenia.service.TitleBarHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends CommFragment {
	private Dialog loadingDialog;

	public void showLoading(final View view) {
		// The dialog is built against getActivity(), the host activity, not the fragment.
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

	public Map<String, String> getApiParams() {
		Context context = getContext();
		// A detached fragment has no context, so an empty map is returned instead of the login
		// parameters, and a request built from it carries only the keys the caller adds.
		return context == null ? new HashMap<>() : LoginSession.getLoginParams(context);
	}

	public boolean isElectronicPrescription() {
		return LoginSession.isDoctorRole();
	}

	protected void setTitleBar(View rootView, final String msg, final boolean showIcon) {
		TitleBarHelper.setFragmentTitleBar(this, rootView, msg, showIcon);
	}

}
