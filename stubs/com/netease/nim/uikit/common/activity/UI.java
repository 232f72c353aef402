// Stand-in for the NetEase UIKit's UI base activity: a title bar the app may replace, written from this app's calls.
package com.netease.nim.uikit.common.activity;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class UI extends AppCompatActivity {

    public interface ReplaceToolBar {
        View replace(Activity activity, LinearLayout actionbar_container, String title);

        void setTitle(Activity activity, CharSequence title);
    }

    private static ReplaceToolBar replaceToolBar;

    private TextView titleView;

    public static void setReplaceToolBar(ReplaceToolBar replaceToolBar) {
        UI.replaceToolBar = replaceToolBar;
    }

    /**
     * Fills the layout's bar container with the app's title bar, or with a plain title when the app
     * set none. A returned bar that is not attached yet is added to the container.
     */
    protected void setToolBar(LinearLayout container, String title) {
        if (replaceToolBar != null) {
            View bar = replaceToolBar.replace(this, container, title);
            if (bar != null && bar.getParent() == null) {
                container.addView(bar);
            }
        } else {
            titleView = new TextView(this);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(18);
            titleView.setPadding(0, 24, 0, 24);
            titleView.setText(title);
            container.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (replaceToolBar != null) {
            replaceToolBar.setTitle(this, title);
        } else if (titleView != null) {
            titleView.setText(title);
        }
    }
}
