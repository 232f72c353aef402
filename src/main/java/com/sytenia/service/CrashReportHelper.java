/*
 * Sets up Bugly crash reporting: it marks the device as a development device when AppConfig.debug
 * is set, initializes the reporter, then tags reports with the app's version name.
 */
package com.sytenia.service;

import android.content.Context;

import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.crm.doctor.AppConfig;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashReportHelper {

	public static void initCrashReport(Context context) {
		CrashReport.setIsDevelopmentDevice(context, AppConfig.debug);
		CrashReport.initCrashReport(context, "", false);

		CrashReport.setAppVersion(context, DeviceUtil.getVersionName(context));
	}
}
