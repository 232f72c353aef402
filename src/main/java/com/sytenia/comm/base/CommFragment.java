/*
 * Base fragment that inflates getLayoutId in onCreateView and then, on KitKat or later when
 * enabled, sets up an ImmersionBar bound to the fragment, attaching it to the shared title view if
 * the layout has one. onAttach stores the host activity in a field that onDetach clears, and
 * onDetach also destroys the bar. getContext is overridden to give the application object, so
 * newIntent builds intents from it, and startActivity adds FLAG_ACTIVITY_NEW_TASK to every intent.
 * Message, intent-extra and request helpers mirror CommActivity.
 */
package com.sytenia.comm.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.App;
import com.sytenia.crm.doctor.R;
import com.gyf.barlibrary.ImmersionBar;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class CommFragment extends Fragment {

    protected Activity activity;
    protected ImmersionBar immersionBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initImmersionBar(view);
        return view;
    }

    protected void initImmersionBar(View view) {
        // The title bar is applied only when the inflated layout contains common_title; the bar is
        // initialised either way.
        View commonTitle = view.findViewById(R.id.common_title);
        if (isImmersionEnabled() && DeviceUtil.isKitKat()) {
            immersionBar = ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarColor(com.netease.nim.R.color.white)
                    .keyboardEnable(true);
            if (commonTitle != null)
                immersionBar.titleBar(commonTitle);
            immersionBar.init();
        }
    }

    protected boolean isImmersionEnabled() {
        return true;
    }

    @Nullable
    @Override
    public Context getContext() {
        // Always returns the application instance, never the host activity, even while attached.
        return App.getInstance();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the host context is not an Activity, and becomes null again in
        // onDetach.
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Mutates the caller's intent: every intent started here carries FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    /**
     * Built from the application context that getContext returns.
     */
    protected Intent newIntent(Class cls) {
        return new Intent(getContext(), cls);
    }

    protected abstract int getLayoutId();

    public void showMessage(CharSequence string) {
        showMessage(string, null);
    }

    public void showMessage(CharSequence string, String dfValue) {
        if (!StringUtils.isEmpty(string)) {
            DeviceUtil.showToast(string);
        } else if (!StringUtils.isEmpty(dfValue)) {
            DeviceUtil.showToast(dfValue);
        }
    }


    /**
     * Reads from the host activity's intent; returns null when detached, when the extra is
     * missing, or when reading throws.
     */
    public String getIntentExtra(String id) {

        String val = null;
        try {
            if (getActivity() != null) {
                val = getActivity().getIntent().getStringExtra(id);
            }
        } catch (Exception e) {

        }

        return val;
    }

    public JSONObject getJsonExtra(String id) {
        return JsonUtil.parseObject(getIntentExtra(id));
    }

    /**
     * Fire-and-forget call; the cast selects the ObjectCallback overload for the null callback.
     */
    public void request(String url, Map<String, String> params) {
        HttpClient.request(url, params, (HttpClient.ObjectCallback) null);
    }

    public void request(String url, Map<String, String> params, HttpClient.ObjectCallback callback) {
        HttpClient.request(url, params, callback);
    }

    public void request(String url, Map<String, String> params, HttpClient.StringCallback callback) {
        HttpClient.request(url, params, callback);
    }

    public void request(String url, Map<String, String> params, HttpClient.ListCallback callback) {
        HttpClient.request(url, params, callback);
    }

    public void upload(String url, Map<String, List<File>> fileFields, Map<String, String> textFields, HttpClient.ListCallback callback) {
        HttpClient.upload(url, fileFields, textFields, callback);
    }
}
