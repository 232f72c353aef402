/*
 * Base activity that each subclass screen joins on create and leaves on destroy, through a shared
 * static set, so finishAll can close them all at once. onCreate locks the screen to portrait,
 * resets resource configuration, reports app start to the push agent and, on KitKat or later when
 * isImmersionEnabled allows it, prepares an ImmersionBar. The overridden setContentView then ties
 * that bar to the title view and initialises it, so the bar takes effect only once a layout is
 * set. The other methods are thin helpers: intent extras read with fallbacks, toast messages,
 * keyboard control and network calls passed straight to HttpClient.
 */
package com.sytenia.comm.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.netease.nim.R;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class CommActivity extends AppCompatActivity {

    protected ImmersionBar immersionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static set keeps this activity until onDestroy removes it; finishAll finds open
        // screens only through this set.
        activities.add(this);
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Applies a default Configuration over the current resources, so device settings such as
        // font scale are replaced by default values before any layout is inflated.
        resetConfiguration();
        PushAgent.getInstance(this).onAppStart();
        // immersionBar stays null on older devices or when disabled; setContentView and onDestroy
        // both check for null.
        if (isImmersionEnabled() && DeviceUtil.isKitKat()) {
            immersionBar = ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarColor(R.color.white)
                    .keyboardEnable(true);
        }
    }

    /**
     * Read during onCreate, so an override cannot depend on fields a subclass sets after calling
     * super.onCreate.
     */
    protected boolean isImmersionEnabled() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The title bar is looked up by id, so it can only be bound after the layout exists, which
        // is why init waits until here rather than onCreate.
        if (immersionBar != null) {
            immersionBar.titleBar(getTitleBarId());
            immersionBar.init();
        }
    }

    /**
     * Id of the title view that the immersion bar pads below the status bar; screens with another
     * header override it.
     */
    protected int getTitleBarId() {
        return com.sytenia.crm.doctor.R.id.common_title;
    }

    /**
     * Clears the set after the loop, so later onDestroy calls of the finished activities find
     * nothing to remove.
     */
    protected static void finishAll() {
        for (Activity a : activities) {
            if (a != null)
                a.finish();
        }
        activities.clear();
    }

    private static final HashSet<Activity> activities = new HashSet<>();

    private void resetConfiguration() {
        Resources resources = getResources();
        Configuration conf = new Configuration();
        conf.setToDefaults();
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    protected abstract void setTitleText(String txt);

    public TextView titleView;
    public PopupWindow popupWindow;

    public void showMessage(CharSequence string) {
        showMessage(string, null);
    }

    /**
     * A null or whitespace-only message falls back to dfValue; if both are blank nothing is shown,
     * e.g. showMessage("  ", "Failed") toasts "Failed".
     */
    public void showMessage(CharSequence string, String dfValue) {

        if (!StringUtils.isEmpty(string)) {
            DeviceUtil.showToast(string);
        } else if (!StringUtils.isEmpty(dfValue)) {
            DeviceUtil.showToast(dfValue);
        }
    }

    protected abstract void setTitleAction(String value, View.OnClickListener action);

    /**
     * Any exception while reading the intent is swallowed and dfValue is returned instead.
     */
    public int getIntExtra(String id, int dfValue) {
        int val = dfValue;
        try {
            val = getIntent().getIntExtra(id, dfValue);
        } catch (Exception e) {

        }
        return val;
    }

    public int getIntExtra(String id) {
        return getIntExtra(id, 0);
    }

    public double getDoubleExtra(String id, double dfValue) {
        double val = dfValue;
        try {
            val = getIntent().getDoubleExtra(id, dfValue);
        } catch (Exception e) {

        }
        return val;
    }

    public double getDoubleExtra(String id) {
        return getDoubleExtra(id, 0);
    }

    /**
     * Returns null when the extra is absent or reading it throws.
     */
    public String getStringExtra(String id) {

        String val = null;
        try {
            val = getIntent().getStringExtra(id);
        } catch (Exception e) {

        }
        return val;
    }

    public boolean getBooleanExtra(String id, boolean dfValue) {
        boolean val = dfValue;
        try {
            val = getIntent().getBooleanExtra(id, dfValue);
        } catch (Exception e) {

        }
        return val;
    }

    public boolean getBooleanExtra(String id) {
        return getBooleanExtra(id, false);
    }

    /**
     * Parses the string extra; what a missing or malformed extra yields is decided by
     * JsonUtil.parseObject.
     */
    public JSONObject getJsonExtra(String id) {
        return JsonUtil.parseObject(getStringExtra(id));
    }

    /**
     * The cast picks the ObjectCallback overload, since a bare null would match several request
     * overloads.
     */
    public void request(String url, Map<String, String> params) {
        HttpClient.request(url, params, (HttpClient.ObjectCallback) null);
    }

    public void request(String url, Map<String, String> params, HttpClient.ObjectCallback callback) {
        HttpClient.request(url, params, callback);
    }
    /**
     * Same as the ObjectCallback overload, under a name that needs no cast to choose it.
     */
    public void requestObject(String url, Map<String, String> params, HttpClient.ObjectCallback callback) { request(url, params, callback); }

    public void request(String url, Map<String, String> params, HttpClient.StringCallback callback) {
        HttpClient.request(url, params, callback);
    }

    public void request(String url, Map<String, String> params, HttpClient.ListCallback callback) {
        HttpClient.request(url, params, callback);
    }

    public void request(String url, Map<String, String> params, HttpClient.RawCallback callback) {
        HttpClient.request(url, params, callback);
    }

    public void upload(String url, Map<String, List<File>> fileFields, Map<String, String> textFields, HttpClient.ListCallback callback) {
        HttpClient.upload(url, fileFields, textFields, callback);
    }

    /**
     * Uses the window token of the focused view, so nothing happens when no view has focus.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (imm != null && view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    public void showKeyboard(View view) {


        if (view == null)
            return;

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared set so finishAll no longer reaches it.
        activities.remove(this);
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }
}
