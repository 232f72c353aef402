/*
 * Shows the current usage protocol fetched from the server and records the user's agreement with
 * agreeProtocol. The screen closes only after the server accepts that agreement. Its content stays
 * hidden until getProtocol succeeds. The back key offers to quit the whole app instead of leaving
 * the screen.
 */
package com.sytenia.crm.doctor.reg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.acce.WebActivity;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.DialogHelper;

import java.util.Map;

public class ProtocolUpdateActivity  extends BaseActivity {
	/**
	 * This is set from the loaded protocol's id. It stays 0 if agree is tapped before a successful
	 * load.
	 */
	private int protocolId;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_protocol_update_activity);
		this.setTitleBarWithAction("使用协议更新", false, "同意", v -> {
			agreeProtocol();
		});
		rootView = findViewById(R.id.root);
		// The root is hidden so that an empty layout is not shown while loading or after a failed
		// load.
		rootView.setVisibility(View.GONE);
		loadProtocol();
		TextView text2 = (TextView) findViewById(R.id.text2);
		text2.setText(Html.fromHtml("具体内容请您阅读<font color='#55AF45'>《悦安医生版注册协议》和《授权书》</font>，您点击同意或者继续使用平台服务的，视为您接受该等文件的全部内容。"));
		text2.setOnClickListener( v -> {
			WebActivity.openUrl(this, "注册协议", "//sale.pharmacy.example/m/1326/index.html");
		});
	}

	private View rootView;
	private void loadProtocol() {
		showLoading();
		request("getProtocol", getApiParams(), (success, msg, data) -> {
			hideLoading();
			if(success) {
				protocolId = JsonUtil.getInt(data, "id");
				String text = JsonUtil.getString(data, "content");
				String title = JsonUtil.getString(data, "title");
				((TextView) findViewById(R.id.tit01)).setText(title);
				((TextView) findViewById(R.id.text)).setText(Html.fromHtml(text));
				rootView.setVisibility(View.VISIBLE);
			} else {
				showMessage(msg, "获取协议失败");
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back is replaced by a choice between quitting every activity through finishAll and
		// cancelling, so this screen cannot be dismissed without agreeing.
		DialogHelper.showInputDialog(this, "请同意使用协议", "不同意使用协议无法使用本应用，您是要退出应用吗？",
		null, "退出应用", s -> {finishAll();}, "取消", null);
	}
	
	private void agreeProtocol() {
		Map<String, String> params = getApiParams();
		params.put("protocolId", String.valueOf(protocolId));
		request("agreeProtocol", params, (success, msg, data) -> {
			// On failure the screen stays open and no message is shown.
			if(success) {
				finish();
			}
		});
	}
}
