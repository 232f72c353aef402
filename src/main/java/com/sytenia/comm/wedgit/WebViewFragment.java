/*
 * Shows a web page full-screen in a dialog with a title and back button, and lets an ItemBinder
 * fill the action button area under it from the given JSON data. showWebPage stores url, title and
 * data in fields and then shows the dialog. onCreateView reads those fields, so they must be set
 * before the view is created.
 */
package com.sytenia.comm.wedgit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.mypharmacy.ItemBinder;

import org.json.JSONObject;

/**
 * Full-screen page (a drug's leaflet) over the activity, with the item's action button drawn by
 * the listener at the bottom.
 */
public class WebViewFragment extends DialogFragment {

    /**
     * Optional; when null, the button area stays as inflated.
     */
    private ItemBinder listener;
    private String url;
    private String title;
    private JSONObject data;

    public void setListener(ItemBinder listener) {
        this.listener = listener;
    }

    public void showWebPage(FragmentActivity activity, String url, String title, JSONObject data) {
        this.url = url;
        this.title = title;
        this.data = data;
        show(activity.getSupportFragmentManager(), "WebViewFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the style applies to it.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wedgit_web_view_fragment, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        View back = view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> dismiss());

        WebView webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps tapped links loading inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        if (listener != null) {
            listener.bindItem((TextView) view.findViewById(R.id.btn_add), view.findViewById(R.id.control_view), data);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // Stretches the dialog window from its default size to fill the screen, once the
            // dialog and its window exist.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
