/*
 * Provides an abstract base activity that shows one page in a WebView. onCreate reads the "url"
 * and "title" extras and sets the title. It then runs the onInitView hook, finds the WebView, and
 * installs a chrome client that copies the page title only when no title was passed.
 * configureWebView sets up settings and the client, reports the URL to onUrlReceived and loads it,
 * and onPageLoaded runs last. Every link the page follows goes first to the subclass's
 * shouldOverrideUrl. The isAppUrl and firstLoad fields decide whether onResume reloads, and back
 * presses walk the page history before closing.
 */
package com.sytenia.comm.acce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytenia.comm.base.CommActivity;
import com.sytenia.comm.util.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 致力于封装一个WebActivity基类
 */
public abstract class CommWebActivity extends CommActivity {

    /**
     * Cleared by the first onResume, so the resume right after onCreate does not reload the page
     * that is already loading.
     */
    boolean firstLoad = true;
    /**
     * Set on each link the page follows: true when that link starts with the custom scheme prefix,
     * which stops onResume from reloading.
     */
    boolean isAppUrl = false;
    protected WebView webView;

    public abstract int getWebViewId();
    public abstract int getLayoutResId();
    public abstract void onUrlReceived(String url);
    public abstract boolean shouldOverrideUrl(Context context, String url, UrlExtra extra);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below, or the WebView lookup has nothing to
        // find.
        setContentView(getLayoutResId());

        String url = null;
        String title = null;
        // Any exception while reading the extras is ignored, leaving url and title null, so
        // nothing is loaded.
        try {
            url   = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
        } catch (Exception ignored) {

        }
        boolean hasTitle = false;
        // A blank title counts as none, so hasTitle stays false and the page's own title is shown
        // instead.
        if (title != null && title.trim().length() > 0) {
            setTitleText(title);
            hasTitle = true;
        } else {
            setTitleText("");
        }
        // Runs before webView is assigned, so overrides must not touch the webView field here.
        onInitView();
        webView = (WebView) findViewById(getWebViewId());

        // The default returns null when a title was given, so the passed title is never
        // overwritten by the page title.
        WebChromeClient chromeClient = createChromeClient(hasTitle);
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }

        // No UrlExtra exists at this point, so shouldOverrideUrl always receives null from this
        // setup.
        this.configureWebView(webView, this, url, null);
        onPageLoaded();
    }

    /**
     * To prepare your views and variables.
     * You can do all things like findViewById, read params
     * for linking to corresponding view, ect.
     */
    public void onInitView() {
        // nothing to do
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView(final WebView webView, final Activity activity, String url, final UrlExtra extra) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // appendUserAgent returns its input unchanged unless a subclass overrides it.
        settings.setUserAgentString(appendUserAgent(settings.getUserAgentString()));
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, an HTTPS page will not load HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            // Lollipop and later call this request-based variant, while older releases call the
            // string variant below, so both must set isAppUrl and ask the subclass the same way.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = String.valueOf(request.getUrl());
                isAppUrl = url.startsWith("haoyao://");
                // A true from the subclass consumes the link; otherwise the decision falls to the
                // base client.
                return shouldOverrideUrl(activity, url, extra) || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                isAppUrl = url.startsWith("haoyao://");
                // If the subclass declines, the base client's default of false lets the WebView
                // load the link itself.
                return shouldOverrideUrl(activity, url, extra) || super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setHorizontalScrollBarEnabled(false);
        // Called even when url is null or blank, so subclasses must accept both.
        onUrlReceived(url);

        if (url != null && url.trim().length() != 0) {
            webView.loadUrl(url);
        }
    }

    /**
     * Called at the end of onCreate, after the web view has been set up.
     */
    public void onPageLoaded() {
        // nothing to do
    }

    public String appendUserAgent(String userAgent) {
        return userAgent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate, the first resume only clears firstLoad. Every later resume reloads the
        // current page, unless the last link followed used the custom scheme.
        if (!isAppUrl) {
            if (firstLoad) {
                firstLoad = false;
            } else {
                if (webView != null) {
                    webView.reload();
                }
            }
        }
    }

    /**
     * Returns the URL-decoded value, or null when the parameter is absent: a null makes the decode
     * throw, which is ignored. A decoding error leaves the raw text in place.
     */
    protected static String getParam(String url, String name) {
        String str = extractParam(url, name);
        try {
            str = URLDecoder.decode(str, "UTF-8");
        } catch (Exception ignored) {

        }
        return str;
    }

    /**
     * Takes the text after the first "name=" up to the next "&" or the end. Example: for
     * "a?id=5&x=2" and "id", i moves past "id=" and j stops at "&", giving "5"; for "x" no "&"
     * follows, giving "2".
     */
    private static String extractParam(String url, String name) {
        if (url == null || url.trim().length() == 0
                || name == null || name.trim().length() == 0) return null;
        String key = name+"=";
        if (url.contains(key)) {
            String value = null;
            int i = url.indexOf(key);
            if (i != -1) {
                i += key.length();
                final int j = url.indexOf("&", i);
                value = j == -1 ? url.substring(i) : url.substring(i, j);
            }

            return value;
        }
        return null;
    }

    protected static int getIntParam(String url, String name) {
        String str = getParam(url, name);
        // A missing parameter gives 0 without calling StringUtils.
        return str == null ? 0 : StringUtils.toInt(str);
    }

    public WebChromeClient createChromeClient(boolean hasTitle) {
        return hasTitle ? null : new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitleText(title);
            }
        };
    }

    /**
     * Encodes for use inside a query value, e.g. "a b&c" becomes "a+b%26c". On any encoding error
     * the input is returned unchanged.
     */
    public String encodeUrl(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception ignored) {

        }
        return url;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through page history; when none is left the activity finishes directly
        // instead of using the default handling.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    public interface UrlExtra {
        // extra info passed to shouldOverrideUrl()
    }

}
