// Stand-in for Android-PullToRefresh's PullToRefreshListView: holds a ListView whose empty view takes its place, written from this app's calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context) {
            @Override
            public void setEmptyView(View emptyView) {
                // The empty view is shown in this layout in place of the list.
                View old = getEmptyView();
                if (old != null && old.getParent() == PullToRefreshListView.this) {
                    PullToRefreshListView.this.removeView(old);
                }
                if (emptyView != null && emptyView.getParent() != PullToRefreshListView.this) {
                    if (emptyView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                    }
                    PullToRefreshListView.this.addView(emptyView);
                }
                super.setEmptyView(emptyView);
            }
        };
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
