/*
 * Adapts the generic AppUpdater to the main screen. It supplies the title resource, check address
 * and package name, and forwards each update event (update offer, download progress, completion,
 * failure) to MainActivity, which owns the update dialog and button. The update offer and
 * completion pass this checker along, so the activity can act on it.
 */
package com.sytenia.service;

import com.faceunity.R;
import com.sytenia.comm.util.AppUpdater;
import com.sytenia.crm.doctor.MainActivity;

/**
 * Updater
 */
public class MainVersionChecker extends AppUpdater {
	private final MainActivity activity;

	public MainVersionChecker(MainActivity activity) {
		super(activity);

		this.activity = activity;
	}

	@Override
	public int getTitleResId() {
		return R.string.app_name;
	}

	@Override
	public String getCheckUrl() {
		return "http://update.example/api/checkVersion?type=1";
	}

	@Override
	public void showUpdateDialog(String downloadUrl, String description, boolean mustUpdate) {
		activity.showUpdateDialog(this, downloadUrl, description, mustUpdate);
	}

	@Override
	public void onDownloadComplete() {
		activity.onDownloadComplete(this);
	}

	@Override
	public void onProgress(int percent) {
		activity.setDownloadProgress(percent);
	}	

	@Override
	public void onDownloadFailed() {
		activity.resetUpdateButton();
	}

	@Override
	public String getPackageName() {
		return "com.sytenia.crm.doctor";
	}
}
