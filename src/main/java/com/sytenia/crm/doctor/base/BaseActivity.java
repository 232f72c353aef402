/*
 * Base for the app's plain activities: it gives each activity one loading dialog, login request
 * parameters from LoginSession, and title-bar helpers that all go through TitleBarHelper.
 * showLoading, hideLoading and onDestroy share the loadingDialog field, and onDestroy dismisses
 * and clears it so a showing dialog does not outlive the activity.
 */
package com.sytenia.crm.doctor.base;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.base.CommActivity;
import com.sytenia.service.LoginSession;
import com.sytenia.service.TitleBarHelper;

import java.util.Map;

public abstract class BaseActivity extends CommActivity {
	private Dialog loadingDialog;

	public void showLoading() {
		// The current dialog is passed to TitleBarHelper.showDialog and whatever it returns is
		// kept, so hideLoading and onDestroy dismiss that same instance.
		loadingDialog = TitleBarHelper.showDialog(this, loadingDialog);
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public Map<String, String> getApiParams() {
		// Callers add their own request keys to the returned map, as ERMDetailActivity does with
		// "id".
		return LoginSession.getLoginParams(this);
	}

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

	protected TextView setRightButtonText(String text) {
		return TitleBarHelper.findRightButton(this, text);
	}

	protected void setTitleBarWithAction(String msg, boolean showIcon, String titleAction, View.OnClickListener listener) {
		TitleBarHelper.setTitleBarWithRight(this, msg, showIcon, titleAction, listener);
	}

}
