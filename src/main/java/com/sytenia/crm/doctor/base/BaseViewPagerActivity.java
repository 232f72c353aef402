/*
 * Base for tabbed pager screens: it gives CommViewPagerActivity its layout, tab strip and pager
 * ids. Through TitleBarHelper it adds login request parameters, title-bar setup and a pop-up
 * choice menu. Unlike the other activity bases it keeps no loading dialog.
 */
package com.sytenia.crm.doctor.base;

import android.view.View;

import com.sytenia.comm.base.CommViewPagerActivity;
import com.sytenia.crm.doctor.R;
import com.sytenia.service.LoginSession;
import com.sytenia.service.TitleBarHelper;

import java.util.Map;

public abstract class BaseViewPagerActivity extends CommViewPagerActivity {

	@Override
	public int getLayoutId() {
		return R.layout.base_view_pager_activity;
	}

	@Override
	public int getTabStripId() {
		return R.id.tabs;
	}

	@Override
	public int getViewPagerId() {
		return R.id.view_pager;
	}

	public Map<String, String> getApiParams() {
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

	public void showChoices(String title, String[] choices, TitleBarHelper.ItemSelectListener listener) {
		// The title, choices and listener go unchanged to TitleBarHelper.showPopMenu.
		TitleBarHelper.showPopMenu(this, title, choices, listener);
	}

}
