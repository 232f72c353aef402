/*
 * Full-screen image preview built on CommZoomImageViewActivity, which this supplies with its
 * layout, image view and close button ids; show starts it for one url.
 */
package com.sytenia.crm.doctor.acce;

import android.content.Context;

import com.sytenia.comm.acce.CommZoomImageViewActivity;
import com.sytenia.crm.doctor.R;

/**
 *
 * 图片预览
 *
 */
public class ZoomImageViewActivity extends CommZoomImageViewActivity {

	@Override
	public int getLayoutId() {
		return R.layout.acce_zoom_activity;
	}

	@Override
	public int getImageViewId() {
		return R.id.network;
	}

	@Override
	public int getCloseButtonId() {
		return R.id.btn_back;
	}

	public static void show(Context context, String url){
		startZoomActivity(context, url, ZoomImageViewActivity.class);
	}

}
