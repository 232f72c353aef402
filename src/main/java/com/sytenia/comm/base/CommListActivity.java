/*
 * Paged list screen built on CommActivity. onCreate sets the layout, inflates empty and loading
 * views, configures the pull-to-refresh list and gives it a JsonListAdapter that calls back into
 * this activity as its ListFragmentHost. Pulling down runs refresh, which resets pageIndex to 1;
 * pulling up increments it; both reach loadPage, which requests getUrl with getApiParams and
 * passes the JSON items to displayList. displayList replaces content on page 1, appends on later
 * pages, and steps pageIndex back when a later page comes back empty. Swipe views that open are
 * remembered so that opening one closes the others.
 */
package com.sytenia.comm.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.wedgit.SwipeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class CommListActivity extends CommActivity implements ListFragmentHost, SwipeView.OnSwipeStatusChangeListener {

    /**
     * One-based page number; set by refresh, raised by pull-up, and lowered again by displayList
     * when a later page is empty.
     */
    private int pageIndex = 1;
    PullToRefreshListView listView;
    protected View emptyView;
    private View loadingView;
    private JsonListAdapter adapter;
    /**
     * Every swipe view that has opened is added once and never removed, so close loops reach all
     * of them.
     */
    private ArrayList<SwipeView> swipeViews = new ArrayList<>();

    protected abstract int getLayoutId();

    protected abstract int getListViewId();

    public abstract int getEmptyLayoutId();

    public abstract int getLoadingLayoutId();

    public abstract int getDividerDrawableId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only a positive mode is applied; the default -1 leaves the window's own soft input mode.
        int softInputMode = getSoftInputMode();
        if (softInputMode > 0)
            getWindow().setSoftInputMode(softInputMode);

        // Must run before findViewById; CommActivity's override also initialises the immersion bar
        // here.
        setContentView(getLayoutId());

        initViews();

        // A layout id of 0 yields a null view from inflateLayout.
        emptyView = inflateLayout(getEmptyLayoutId());
        handleEmptyView(emptyView);
        loadingView = inflateLayout(getLoadingLayoutId());

        listView = (PullToRefreshListView) findViewById(getListViewId());
        // A null mode from getRefreshMode means both pull directions are enabled.
        PullToRefreshBase.Mode mode = getRefreshMode();
        if (mode != null) {
            listView.setMode(mode);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        listView.getRefreshableView().setFastScrollEnabled(true);
        listView.setShowIndicator(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before loading; displayList undoes the step if the new page has no
                // items.
                pageIndex++;
                loadPage();
            }
        });

        int dividerHeight = getDividerHeight();
        // Divider drawable and height are set only for a positive height; the default is 1 dp
        // converted to pixels.
        if (dividerHeight > 0) {
            listView.getRefreshableView().setDivider(ContextCompat.getDrawable(this, getDividerDrawableId()));
            listView.getRefreshableView().setDividerHeight(dividerHeight);
        }

        adapter = new JsonListAdapter(this, getItemLayoutId(), this);
        listView.setAdapter(adapter);

        // Returning false from loadOnCreate leaves the first load to a later refresh call.
        if (loadOnCreate()) {
            refresh();
        }
    }

    protected boolean loadOnCreate() {
        return true;
    }

    protected void initViews() {

    }

    public void refresh() {
        pageIndex = 1;
        loadPage();
    }

    /**
     * Null or blank means the response is read as a list directly; otherwise it names the field
     * holding the item array.
     */
    protected String getListKey() {
        return null;
    }

    public int getPageSize() {
        return 10;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    protected PullToRefreshBase.Mode getRefreshMode() {
        return null;
    }

    /**
     * Hook called after each page with the current page number and item count, -1 when the list
     * was null.
     */
    public void onPageLoaded(int pageIndex, int size) {

    }

    public void handleEmptyView(View emptyView) {
    }

    public int getSoftInputMode() {
        return -1;
    }

    protected int getDividerHeight() {
        return DeviceUtil.dpToPx(1.0f);
    }

    @Override
    public int getEmptyItemLayoutId() {
        return getEmptyLayoutId();
    }

    public void onResult(JSONObject result) {

    }

    public void onListLoaded(List<JSONObject> list) {

    }

    /**
     * The loading view becomes the list's empty view, so it shows only while the adapter has no
     * items.
     */
    public void showLoading() {

        if (emptyView != null)
            emptyView.setVisibility(View.GONE);

        listView.getRefreshableView().setEmptyView(loadingView);
    }

    public void hideLoading() {
        listView.getRefreshableView().setEmptyView(null);
        loadingView.setVisibility(View.GONE);
    }

    private View inflateLayout(int layoutId) {

        if (layoutId == 0)
            return null;

        return LayoutInflater.from(this).inflate(layoutId, listView, false);
    }

    public void showEmptyState() {
        listView.getRefreshableView().setEmptyView(emptyView);
    }


    public void completeRefresh() {
        listView.onRefreshComplete();
    }

    /**
     * Relies on something else tagging the list view with "HEAD_MOVED"; any other tag means false.
     */
    @Override
    public boolean isHeaderMoved() {
        return "HEAD_MOVED".equals(listView.getTag());
    }

    /**
     * A null url skips the request entirely, so no loading state is shown.
     */
    protected void loadPage() {


        String url = getUrl();

        if (url == null) {
            return;
        }

        showLoading();

        String key = getListKey();
        // Blank key uses the list callback; otherwise e.g. key "rows" makes JsonUtil.getObjectList
        // read the items from resp's "rows" field.
        if (key == null || key.trim().length() == 0) {

            request(url, getApiParams(), (success, resp) -> {
                hideLoading();
                // A null response becomes an empty list so displayList treats it as an empty page.
                if (resp == null)
                    resp = new ArrayList<>();
                onListLoaded(resp);
                displayList(resp);
            });

        } else {

            // The cast selects the ObjectCallback overload for this three-argument lambda.
            request(url, getApiParams(), (HttpClient.ObjectCallback) (success, message, resp) -> {
                hideLoading();
                onResult(resp);
                List<JSONObject> list = JsonUtil.getObjectList(resp, key);
                if (list == null)
                    list = new ArrayList<>();
                onListLoaded(list);
                displayList(list);
            });
        }


    }

    @SuppressLint("NewApi")
    public void displayList(List<JSONObject> list) {
        try {

            // Example: pageIndex 3 with an empty list rolls back to 2 and keeps existing items
            // without showing the empty state; pageIndex 1 with an empty list clears the adapter
            // and shows the empty view.
            if (list != null && !list.isEmpty()) {
                if (pageIndex == 1)
                    adapter.clear();
                for (JSONObject item : list) {
                    adapter.add(item);
                }
                adapter.notifyDataSetChanged();
            } else {
                if (pageIndex > 1) {
                    pageIndex--;
                } else {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }

                if (pageIndex == 1)
                    showEmptyState();
            }
            // Reports pageIndex after any rollback, so the hook sees the last page that held
            // items.
            onPageLoaded(pageIndex, list == null ? -1 : list.size());
        } catch (Exception e) {
        } finally {
            // Runs even when display throws, so the pull-to-refresh indicator always stops.
            completeRefresh();
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes every remembered swipe view except the one just opened, then remembers the current
     * one if new.
     */
    @Override
    public void onSwipeOpened(SwipeView currentSwipeView) {
        //检查所有滑块，然后关闭和打开中的滑块
        for (int i = 0; i < swipeViews.size(); i++) {
            if (swipeViews.get(i) != currentSwipeView) {
                swipeViews.get(i).close();
            }
        }

        if (!swipeViews.contains(currentSwipeView)) {
            swipeViews.add(currentSwipeView);
        }
    }

    @Override
    public void onSwipeClosed(SwipeView currentSwipeView) {

    }

    @Override
    public void onSwipeMoving(SwipeView currentSwipeView) {

    }

    /**
     * Skips views already closed and closes every other remembered one.
     */
    public void closeAllSwipeViews(){
        for (int i = 0; i < swipeViews.size(); i++) {
            if (swipeViews.get(i).getSwipeStatus() != SwipeView.SwipeStatus.Close) {
                swipeViews.get(i).close();
            }
        }
    }
}
