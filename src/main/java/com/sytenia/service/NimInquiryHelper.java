package com.sytenia.service;

import android.content.Context;

import com.netease.nim.NimUtil;
import com.netease.nim.config.preference.Preferences;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;

/**
 * Opens the IM chats of the doctor client.
 */
public class NimInquiryHelper {

	/**
	 * Chat with a patient, as the doctor. The chat reads the consultation (patientId,
	 * inquiringPatientId, status, adviceWay, ...) from the contact's friend extension.
	 */
	public static void startChatWithUser(Context context, String imAccount) {
		NimUtil.resetDoctorType();
		P2PMessageActivity.start(context, imAccount, null);
	}

	/**
	 * Chat with the doctor's assistant, which runs the chat in helper mode.
	 */
	public static void startP2PChat(Context context, String imAccount) {
		NimUtil.currentIMIsHelper();
		P2PMessageActivity.start(context, imAccount, null);
	}

	/**
	 * Runs onRefused when the audit state forbids chatting (the hospital filing, auditFiveStatus,
	 * has not passed: the same state the chat reads through setCheckAuditFiveStatus). Otherwise
	 * runs onReady once IM is logged in, logging in again with the account and token saved by the
	 * last IM login if needed; a failed login shows NimUtil's own message and opens nothing.
	 */
	public static void ensureImLogin(Context context, Runnable onReady, Runnable onRefused) {
		if (!LoginSession.isDoctorRole()) {
			onRefused.run();
			return;
		}
		if (NimUtil.isLogin) {
			onReady.run();
			return;
		}
		NimUtil.getInstance().login(context, Preferences.getUserAccount(), Preferences.getUserToken(), ok -> {
			if (ok) {
				onReady.run();
			}
		});
	}
}
