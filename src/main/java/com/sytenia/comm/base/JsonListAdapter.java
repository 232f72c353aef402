/*
 * An ArrayAdapter of JSONObject rows that gets its row layout, header state and binding from a
 * ListFragmentHost. When it holds no rows but the host reports a moved header, it reports one row
 * and serves a placeholder from getEmptyItemLayoutId. Otherwise it inflates rows from
 * itemLayoutId, reuses recycled views, tags each row with its position and binds it through the
 * host.
 */
package com.sytenia.comm.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sytenia.comm.wedgit.SwipeView;

import org.json.JSONObject;

/**
 * 描述：以JSONObject为元素的列表适配器
 */
public class JsonListAdapter extends ArrayAdapter<JSONObject> {

    private final LayoutInflater inflater;
    private final int itemLayoutId;
    private final ListFragmentHost host;

    JsonListAdapter(Context context, int itemLayoutId, ListFragmentHost host) {
        super(context, itemLayoutId);
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutId = itemLayoutId;
        this.host = host;
    }

    @Override
    public int getCount() {
        // For example, 0 rows with a moved header gives 1, 0 rows without one gives 0, and 5 rows
        // give 5.
        int count = super.getCount();
        if (count <= 0) {
            if (host.isHeaderMoved()) {
                count = 1;
            } else {
                count = 0;
            }
        }
        return count;
    }

    /**
     * The placeholder is of a type that the list never recycles, so it is never handed back as a
     * row to bind.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getCount() == 0 ? IGNORE_ITEM_VIEW_TYPE : 0;
    }

    @Override
    @NonNull
    public View getView(final int position, View view, @NonNull ViewGroup container) {
        // The placeholder is inflated fresh each time and never bound to data.
        if (host.isHeaderMoved() && super.getCount() == 0) {
            view = inflater.inflate(host.getEmptyItemLayoutId(), container, false);
        } else {
            if (view == null) {
                view = inflater.inflate(itemLayoutId, container, false);
            }
            // The tag holds the row's position and is overwritten each time a recycled view is
            // bound again.
            view.setTag(position);
            bindItem(view, getItem(position));
        }
        return view;
    }

    /**
     * 绑定侧滑监听，数据交给host处理
     */
    private void bindItem(View view, JSONObject json) {
        // Swipe wiring applies only to hosts that also implement the swipe listener. Rows with no
        // SwipeView under getSwipeViewId are skipped.
        if (host instanceof SwipeView.OnSwipeStatusChangeListener) {
            SwipeView swipeView = (SwipeView) view.findViewById(host.getSwipeViewId());
            if (swipeView != null) {
                swipeView.setOnSwipeStatusChangeListener((SwipeView.OnSwipeStatusChangeListener) host);
            }
        }
        host.bindItem(view, json);
    }
}
