/*
 * Receives callbacks from the WeChat SDK. onCreate hands its launch intent to a fresh IWXAPI,
 * which calls back onReq or onResp on this activity. Both callbacks finish the activity, so it
 * closes right after any request or response, whatever the error code.
 */
package com.sytenia.crm.doctor.wxapi;

import android.os.Bundle;

import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.WxApiHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IWXAPI api = WxApiHelper.createWxApi(this);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			default:
				break;
		}
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}	
}
