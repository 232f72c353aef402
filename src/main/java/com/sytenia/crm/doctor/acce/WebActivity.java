/*
 * Hosts the doctor app's web pages on top of CommWebActivity, supplying layout, title bar, user
 * agent tag and login cookies, and routing special links to native screens. shouldOverrideUrl
 * handles a few paths itself and otherwise defers to resolveIntent. resolveIntent maps tel links,
 * login-related pages, the haoyao scheme, uploads and consultation details to intents. openUrl and
 * buildWebIntent are static entry points, as BannerAdapter uses openUrl. openUrl tries
 * resolveIntent first and falls back to a WebActivity with a normalized url. After each page load
 * the right title button is shown only on the bank card list.
 */
package com.sytenia.crm.doctor.acce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.sytenia.comm.acce.CommWebActivity;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.landing.LoginActivity;
import com.sytenia.crm.doctor.prescription.ErxActivity;
import com.sytenia.crm.doctor.reg.UploadActivity;
import com.sytenia.service.LoginSession;
import com.sytenia.service.NimInquiryHelper;
import com.sytenia.service.TitleBarHelper;

import org.json.JSONObject;

/**
 * 处理 tel, https, http 等协议。
 */
public class WebActivity extends CommWebActivity {

	@Override
	public int getLayoutResId() {
		return R.layout.acce_web_activity;
	}

	@Override
	public int getWebViewId() {
		return R.id.web_view;
	}

	@Override
	protected void setTitleText(String title) {
		TitleBarHelper.setTitleBar(this, title, true);
	}

	@Override
	protected void setTitleAction(String text, View.OnClickListener listener) {
		TitleBarHelper.setRightButton(this, text, listener);
	}

	@Override
	public void onPageLoaded() {
		if(webView == null) return;
		String url = webView.getUrl();
		if(url == null) return;
		// Only bank card list pages get the edit button, which opens the delete page; every other
		// page hides it, so the button does not stay visible after navigating away.
		if(url.contains("bankCard/list")){
			addRightButton("编辑", "编辑银行卡", "/doctor/bankCard/toDelete");
		}else
			hideRightButton();
	}

	private void addRightButton(String title, final String txt, final String url){
		TextView textView = (TextView)findViewById(R.id.right_btn);
		textView.setText(title);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(WebActivity.this, txt, normalizeUrl(url));
			}
		});
		textView.setVisibility(View.VISIBLE);
	}
	private void hideRightButton(){
		TextView textView = (TextView)findViewById(R.id.right_btn);
		textView.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldOverrideUrl(Context context, final String url, CommWebActivity.UrlExtra urlExtra) {
		boolean hasIntent = true;
		if (url.contains("app_finish")) {
			try {
				((Activity) context).finish();
			} catch (Exception e) {
			}
		} else if (url.contains("/doctor/toPat")) {
			int id = getIntParam(url, "chargetListId");
			if (id > 0) {
				Intent intent = new Intent(context, ErxActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("scan", true);
				context.startActivity(intent);
			}
		} else if (url.contains("/doctor/test")) {
			String toUserId = getParam(url, "toUserId");
			NimInquiryHelper.startChatWithUser(context, toUserId);
		} else {
			Intent i = resolveIntent(context, url);
			if (i != null) {
				try {
					context.startActivity(i);
				} catch (Exception e) {
				}
			} else
				hasIntent = false;
		}

		return hasIntent;
	}

	/**
	 * Checks run in order and the first match wins, so a tel link never reaches the path checks.
	 * Unmatched urls, and askdoctorDetail links without a positive id, give null. The detail
	 * intent sets FLAG_ACTIVITY_NEW_TASK because the context passed in need not be an activity.
	 */
	public static Intent resolveIntent(Context context, String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		Intent intent = null;
		if (url.startsWith("tel:")) {
			// Records a Baidu Mobile Stats event before dialing.
			StatService.onEvent(context, "400-0000-000", "400-0000-000", 1);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else if (url.contains("sysuser/denied") || url.contains("sysuser/login") || url.contains("doctor/noAuth")) {
			intent = new Intent(context, LoginActivity.class);
		} else if (url.startsWith("haoyao://")) {
			// Only the data uri is set, so the system matches it against activities registered for
			// that scheme.
			intent = new Intent();
			intent.setData(Uri.parse(url));
		} else if (url.contains("/doctor/uploadUserFile")){
			intent = new Intent(context, UploadActivity.class);
		} else if (url.contains("/doctor/askdoctorDetail")) {
			int id = getIntParam(url, "id");
			if (id > 0) {
				intent = new Intent(context, ErxActivity.class);
				intent.putExtra("id", id);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		return intent;
	}

	public static Intent buildWebIntent(Context context, String url) { return new Intent(context, WebActivity.class).putExtra("url", normalizeUrl(url)); }

	/**
	 * Blank urls do nothing; a non-blank title is passed on as the page title.
	 */
	public static void openUrl(Context context, String title, String url) {
		if (url == null || url.trim().length() == 0) {
			return;
		}
		Intent intent = resolveIntent(context, url);
		if (intent == null) {
			intent = new Intent(context, WebActivity.class);
			if (title != null && title.trim().length() > 0)
				intent.putExtra("title", title);
			intent.putExtra("url", normalizeUrl(url));
		}
		context.startActivity(intent);
	}

	@Override
	public void onUrlReceived(String url) {
		// Cookies are written only for a logged-in user (userId above 0) visiting portal.example
		// or a subdomain. All existing cookies are removed first. Then userName (url-encoded),
		// userId, token and isDoctor are set for the domain with path /, and the store is synced.
		JSONObject user = LoginSession.getLoginUserInfo(this);
		String token = JsonUtil.getString(user, "token");
		int userId = JsonUtil.getInt(user, "userId");
		String userName = JsonUtil.getString(user, "userName");
		String domain = "portal.example";
		String host = url == null ? null : Uri.parse(url).getHost();
		if (userId > 0 && isDomainHost(host, domain)) {
			CookieSyncManager.createInstance(this).sync();
			CookieManager cookieManager = CookieManager.getInstance();
			try {
				cookieManager.removeAllCookie();
				cookieManager.setAcceptCookie(true);
				cookieManager.setCookie(url, "userName=" + encodeUrl(userName) + ";domain=" + domain + ";path=/");
				cookieManager.setCookie(url, "userId=" + userId + ";domain=" + domain + ";path=/");
				cookieManager.setCookie(url, "token=" + token + ";domain=" + domain + ";path=/");
				cookieManager.setCookie(url, "isDoctor=true;domain=" + domain + ";path=/");

				CookieSyncManager.getInstance().sync();

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Lowercases the host and requires an exact match or a dot before the domain, so
	 * api.portal.example matches but xportal.example does not.
	 */
	private static boolean isDomainHost(String host, String domain) {
		if (host == null) {
			return false;
		}
		String h = host.toLowerCase();
		return h.equals(domain) || h.endsWith("." + domain);
	}

	@Override
	public String appendUserAgent(String userAgent) {
		// Appends a bracketed app tag with the installed version name.
		return userAgent + "[" + "JKDoctor/Android/" + DeviceUtil.getVersionName(this) + "]";
	}

	private static String normalizeUrl(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		String newUrl = url;
		if (newUrl.startsWith("//")) {
			newUrl = "http:" + newUrl;
		} else if (!newUrl.startsWith("http")) {
			if (url.startsWith("/"))
				newUrl = "http://portal.example" + newUrl;
			else
				newUrl = "http://portal.example/" + newUrl;
		}
		return newUrl;
	}
}
