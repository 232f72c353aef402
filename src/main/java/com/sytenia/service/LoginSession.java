/*
 * Keeps login state in two places. Audit statuses and remarks live in static fields set by
 * setSession. The logged-in user lives as a JSON string in CrmPrefs under "LOGINED_USER_INFO". The
 * read methods parse that string on each call and treat a missing or blank value as logged out,
 * and getLoginParams turns it into the token, userId and userName request parameters.
 */
package com.sytenia.service;

import android.content.Context;

import com.sytenia.comm.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login session
 */
public class LoginSession {
	/**
	 * Both statuses stay 1 until setSession runs, and isDoctorRole checks only that
	 * auditFiveStatus equals 3.
	 */
	private static int auditThreeStatus = 1;
	private static int auditFiveStatus = 1;
	private static String auditRemarkThree;
	private static String auditRemarkFive;

	public static int getAuditThreeStatus() {
		return auditThreeStatus;
	}

	public static int getAuditFiveStatus() {
		return auditFiveStatus;
	}

	public static String getAuditRemarkThree() {
		return auditRemarkThree;
	}

	public static String getAuditRemarkFive() {
		return auditRemarkFive;
	}

	public static void setSession(int auditThreeStatus, int auditFiveStatus, String auditRemarkThree, String auditRemarkFive) {
		LoginSession.auditThreeStatus = auditThreeStatus;
		LoginSession.auditFiveStatus = auditFiveStatus;
		LoginSession.auditRemarkThree = auditRemarkThree;
		LoginSession.auditRemarkFive = auditRemarkFive;
	}

	public static boolean isDoctorRole() {
		return getAuditFiveStatus() == 3;
	}

	/**
	 * Return UserInfo Json object if logined,  null else
	 */
	public static JSONObject getLoginUserInfo(Context context) {
		String userInfo = null;
		// Any exception while reading is swallowed and treated like no stored user.
		try {
			userInfo = CrmPrefs.readString(context, "LOGINED_USER_INFO");
		} catch (Exception e) {
		}
		if (userInfo == null || userInfo.trim().length() == 0) {
			return null;
		}
		return JsonUtil.parseObject(userInfo);
	}

	public static boolean isLoggedIn(Context context) {
		JSONObject userObj = getLoginUserInfo(context);
		// Being logged in needs both a parsed user and a userId above 0, so a stored user with
		// userId 0 counts as logged out.
		return (userObj != null && JsonUtil.getInt(userObj, "userId") > 0);
	}

	public static int getCustomerId(Context context) {
		String userInfo = CrmPrefs.readString(context, "LOGINED_USER_INFO");
		if (userInfo == null || userInfo.trim().length() == 0) {
			return 0;
		}
		JSONObject user = JsonUtil.parseObject(userInfo);
		if (user != null) {
			return JsonUtil.getInt(JsonUtil.getObject(user, "customer"), "");
		}
		return 0;
	}	

	public static Map<String, String> getLoginParams(Context context) {
		// The map is empty when nobody is logged in, and userId is written as text, e.g. 57
		// becomes "57".
		Map<String, String> map = new HashMap<>();
		JSONObject userInfo = getLoginUserInfo(context);
		if (userInfo != null) {
			map.put("token", JsonUtil.getString(userInfo, "token"));
			map.put("userId", String.valueOf(JsonUtil.getInt(userInfo, "userId")));
			map.put("userName", JsonUtil.getString(userInfo, "userName"));
		}
		return map;
	}
}
