/*
 * Shows a full-screen splash for two seconds, then opens the main screen if a login session
 * exists, or the login screen if not, and finishes. Meanwhile it requests the dictionary for all
 * config keys. A good response is cached in prefs; on failure the cached copy is used, and either
 * result is applied to ConfigKeys. Navigation does not wait for the dictionary request, so the two
 * run independently.
 */
package com.sytenia.crm.doctor.landing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.MainActivity;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.ConfigKeys;
import com.sytenia.service.CrmPrefs;
import com.sytenia.service.LoginSession;

import java.util.Map;

public class EnterActivity extends BaseActivity {
    private final Handler handler = new Handler();
    /**
     * Set to true in onCreate and read by openNextScreen. Nothing shown sets it back to false.
     */
    private boolean shouldNavigate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.landing_enter_activity);
        this.shouldNavigate = true;
        // This runs after 2000 ms unless onDestroy removes it first. It opens the next screen and
        // then closes the splash.
        handler.postDelayed(() -> {
            openNextScreen();
            finish();
        }, 2000L);
        loadDictionary();
    }

    @Override
    protected void onDestroy() {
        // Back during the splash (or a recreation) drops the pending navigation.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void openNextScreen() {
        if (shouldNavigate) {
            if (LoginSession.isLoggedIn(this)) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
    }

    private void loadDictionary() {
        Map params = getApiParams();
        params.put("name", ConfigKeys.getAllKeys());
        requestObject("../sysDic/getByNames", params, (HttpClient.ObjectCallback) (success, msg, data) -> {
            if (success && data != null) {
                // The JSON is stored as text so a later failed request can rebuild it below.
                CrmPrefs.saveString(this, "DIC_JSON", String.valueOf(data));
            } else {
                // fall back to the last cached dictionary
                String json = CrmPrefs.readString(this, "DIC_JSON");
                if (json != null && json.trim().length() > 0) {
                    data = JsonUtil.parseObject(json);
                }
            }
            // This runs on every path. If the request failed and no cache exists, the callback's
            // own data is passed on unchanged.
            ConfigKeys.applyConfig(data);
        });
    }
}
