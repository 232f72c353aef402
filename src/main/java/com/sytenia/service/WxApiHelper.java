/*
 * Creates an IWXAPI for the context, with signature checking on, and registers the app before
 * returning it.
 */
package com.sytenia.service;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHelper {

	public static IWXAPI createWxApi(Context context) {
		IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "", true);
		wxapi.registerApp("");
		return wxapi;
	}
}
