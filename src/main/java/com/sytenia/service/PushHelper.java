/*
 * Registers the device for Umeng push and routes incoming messages. A tapped notification opens
 * its "scheme" extra through UrlRouter when one is present. Otherwise parseMessageType splits the
 * "messageType" extra into a major and a minor number, which select the screen or chat to open.
 * When a notification with minor type 19 is built, the new-patient count is refreshed if
 * MainActivity is the top activity. Registration results are ignored.
 */
package com.sytenia.service;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.kit.BJCASDK;

import com.sytenia.crm.doctor.App;
import com.sytenia.crm.doctor.MainActivity;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;
import com.sytenia.crm.doctor.prescription.ErxActivity;
import com.sytenia.crm.doctor.reg.RegInfoActivity;
import com.sytenia.crm.doctor.service.ServiceActivity;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class PushHelper {

	/**
	 * Splits the "messageType" extra ("major_minor") into two ints, {0, 0} if invalid
	 */
	private static int[] parseMessageType(UMessage msg) {
		// For example, "1_19" gives {1, 19}, while null, blank, "1" or "a_2" give {0, 0}, which
		// matches no case below. Parts after the second are ignored, so "1_2_3" gives {1, 2}.
		String messageType = msg.extra.get("messageType");
		if (messageType == null || messageType.trim().length() == 0) {
			return new int[] {0, 0};
		} else {
			String[] arrays = messageType.split("_");
			if (arrays.length < 2) {
				return new int[] {0, 0};				
			} else {
				try {
					return new int[] {Integer.parseInt(arrays[0].trim()), Integer.parseInt(arrays[1].trim())};
				} catch (Exception e) {
					return  new int[] {0, 0};
				}
			}
		}
	}	

	/**
	 * Reister push service
	 */
	public static void registerPush(final App app) {
		final PushAgent mPushAgent = PushAgent.getInstance(app);
		// Both registration callbacks are empty, so success and failure alike pass silently.
		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
			}

			@Override
			public void onFailure(String s, String s1) {
			}
		});
		
		mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				String scheme = msg.extra.get("scheme");
				// A scheme takes priority: its intent is started and messageType is never read.
				if (!TextUtils.isEmpty(scheme)) {
					Intent in = UrlRouter.resolveIntent(context, scheme);
					context.startActivity(in);
					return;
				}

				int[] messageTypes = parseMessageType(msg);
				// Major 1 branches on the minor type, and major 2 always opens a chat with
				// toUserId. Any other major, including the invalid 0, does nothing.
				switch(messageTypes[0]) {
					case 1:
						switch(messageTypes[1]) {
							case 1:
								// Minor 1 hands the configured client id to BJCASDK.startUrl.
								BJCASDK.getInstance().startUrl(context, CrmConfig.getClientId(), 0);
								break;
							case 2:
								// Minors 2 and 5 open the same prescription editor with status 2
								// and editing on. inquiringID and prescriptionId must hold
								// integers, since Integer.parseInt throws otherwise.
								Intent in = new Intent(context, ErxActivity.class);
								in.putExtra("id", Integer.parseInt(msg.extra.get("inquiringID")));
								in.putExtra("prescriptionId", Integer.parseInt(msg.extra.get("prescriptionId")));
								in.putExtra("prescriptionStatus", 2);
								in.putExtra("editFlag", true);
								// NEW_TASK lets startActivity work when the handler's context is
								// not an activity.
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(in);
								break;
							case 5:
								Intent to = new Intent(context, ErxActivity.class);
								to.putExtra("id", Integer.parseInt(msg.extra.get("inquiringID")));
								to.putExtra("prescriptionId", Integer.parseInt(msg.extra.get("prescriptionId")));
								to.putExtra("prescriptionStatus", 2);
								to.putExtra("editFlag", true);
								to.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(to);
								break;
							case 8:
								// Minors 8 and 16 both open a chat with the toUserId account.
								NimInquiryHelper.startChatWithUser(context, msg.extra.get("toUserId"));
								break;
							case 13:
								context.startActivity(new Intent(context, RegInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								break;
							case 14:
								context.startActivity(new Intent(context, ServiceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								break;
							case 16:
								NimInquiryHelper.startChatWithUser(context, msg.extra.get("toUserId"));
								break;
							case 19:
							case 22:
								// Minors 19 and 22 share the patient detail screen and pass it
								// both the inquiring patient id and the patient id.
								Intent pintent = new Intent(context, PatientDetailActivity.class);
								// a missing id stays 0, as the message box's notice of the same types does
								pintent.putExtra("id", TextUtils.isEmpty(msg.extra.get("inquiringPatientId")) ? 0 : Integer.parseInt(msg.extra.get("inquiringPatientId")));
								pintent.putExtra("patientId", TextUtils.isEmpty(msg.extra.get("patientId")) ? 0 : Integer.parseInt(msg.extra.get("patientId")));
								pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(pintent);
								break;
						}
						break;
					case 2:
						NimInquiryHelper.startChatWithUser(context, msg.extra.get("toUserId"));
						break;
				}
			}
		});
		mPushAgent.setMessageHandler(new UmengMessageHandler() {

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				int[] messageTypes = parseMessageType(msg);
				// Only the minor type is checked here, so "2_19" also triggers the refresh.
				if (messageTypes[1] == 19) {
					try {
						// Any exception from the refresh is swallowed, so the notification is
						// still built.
						Activity activity = app.topActivity;
						if (activity instanceof MainActivity) {
							((MainActivity) activity).loadNewPatientCount();
						}
					} catch (Exception e) {
					}
				}
				// The default notification is always returned, and the check above only adds a
				// side effect.
				return super.getNotification(context, msg);
			}
		});		
	}
}
