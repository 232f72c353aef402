/*
 * Runs a paged, pull-to-refresh list of JSON rows. onViewCreated finds the list and inflates the
 * header and loading views, then wires the refresh listener, the divider and a JsonListAdapter
 * with this fragment as its host, and finally calls refresh. Pulling down resets currentPage to 1,
 * and pulling up advances it; both then call loadData. loadData requests getUrl with getApiParams,
 * reads the rows either directly or from an object under getJsonListKey, and passes them to
 * showData. showData replaces or appends the adapter contents, or steps the page back when a later
 * page comes back empty. Swipe rows reported as opened are tracked so that opening one closes the
 * others.
 */
package com.sytenia.comm.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.wedgit.SwipeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：适合ListView的公共类
 */
public abstract class CommListFragment extends CommFragment
        implements ListFragmentHost, SwipeView.OnSwipeStatusChangeListener {

    /**
     * 公共的适配器
     */
    protected JsonListAdapter adapter;
    /**
     * Stays null until onViewCreated finds it, so showEmpty, hideEmpty, stopRefresh and
     * isHeaderMoved each check it first.
     */
    private PullToRefreshListView listView;
    private View headerView;
    private View emptyView;
    /**
     * Page numbers start at 1. Pull-up increments this field, showData decrements it when a later
     * page is empty, and refresh resets it to 1.
     */
    private int currentPage = 1;
    /**
     * A SwipeView is added the first time it reports opening. This class never removes entries.
     */
    private ArrayList<SwipeView> swipeViews = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        headerView = inflateView(getHeaderLayoutId());
        onHeaderViewCreated(headerView);
        listView = (PullToRefreshListView) view.findViewById(getRefreshListViewId());
        emptyView = inflateView(getLoadingLayoutId());

        // A null mode from the subclass falls back to BOTH, which allows both pull-down refresh
        // and pull-up paging.
        PullToRefreshBase.Mode mode = getRefreshMode();
        if (mode != null) {
            listView.setMode(mode);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        listView.getRefreshableView().setFastScrollEnabled(true);
        listView.setShowIndicator(false);
        // OnRefreshListener2 separates the pull-down callback from the pull-up callback, so each
        // direction can set the page differently.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before loadData, so getPage already returns the new page
                // while the request is built.
                ++currentPage;
                loadData();
            }
        });

        int dividerHeight = getDividerHeight();
        // The drawable and height are set only for a positive height, which is 1dp by default.
        // With zero or less, the ListView keeps its own divider.
        if (dividerHeight > 0) {
            listView.getRefreshableView().setDivider(ContextCompat.getDrawable(activity, getDividerDrawableId()));
            listView.getRefreshableView().setDividerHeight(dividerHeight);
        }

        // The fragment passes itself as the ListFragmentHost, so the adapter asks it for layouts,
        // header state and row binding.
        adapter = new JsonListAdapter(activity, getItemLayoutId(), this);
        listView.setAdapter(adapter);

        // The first page loads as soon as the view is ready.
        refresh();
    }

    /**
     * 初始化控件
     */
    public void initViews(View view) {
    }

    /**
     * Page 1 makes showData clear the old rows before adding new ones.
     */
    public void refresh() {
        currentPage = 1;
        loadData();
    }

    /**
     * A null or blank key means the response is treated as the list itself. Any other key means
     * the list is read from the response object under that key.
     */
    protected String getJsonListKey() {
        return null;
    }

    /**
     * 页大小
     */
    public int getPageSize() {
        return 10;
    }

    public int getPage() {
        return currentPage;
    }

    protected PullToRefreshBase.Mode getRefreshMode() {
        return null;
    }

    /**
     * showData calls this after each page with the page number and the row count. The count is -1
     * only when showData is given null.
     */
    public void onPageLoaded(int page, int size) {
    }

    public void onHeaderViewCreated(View header) {
    }

    /**
     * 两个列表元素之间的线
     */
    protected int getDividerHeight() {
        return DeviceUtil.dpToPx(1.0F);
    }

    /**
     * When the header has been moved into the list and there are no rows, the adapter inflates
     * this layout as its single placeholder row.
     */
    @Override
    public int getEmptyItemLayoutId() {
        return getHeaderLayoutId();
    }

    /**
     * JSON对象回调
     */
    public void onObjectLoaded(JSONObject json) {
    }

    public void onListLoaded(List<JSONObject> list) {

    }

    /**
     * 显示空布局
     */
    public void showEmpty() {
        // emptyView holds the loading layout. loadData calls this before each request, so the
        // loading view shows while the list is empty.
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        if (emptyView != null && listView != null) {
            listView.getRefreshableView().setEmptyView(emptyView);
        }
    }

    /**
     * 隐藏空布局
     */
    public void hideEmpty() {
        if (listView != null) {
            listView.getRefreshableView().setEmptyView(null);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 创建可以插入ListView的组件
     */
    private View inflateView(int id) {
        // An id of 0 means no layout, so null is returned, and the null checks on headerView and
        // emptyView cover that case. The list is passed only to supply layout params; the inflated
        // view is not attached.
        return id == 0 ? null : LayoutInflater.from(activity).inflate(id, listView, false);
    }

    public void setEmptyHeader() {
        // Makes the header layout the ListView's empty view; showData calls this when page 1 comes
        // back empty.
        listView.getRefreshableView().setEmptyView(headerView);
    }

    /**
     * 停止刷新并重置刷新控件状态
     */
    public void stopRefresh() {
        if (listView != null) {
            // Ends the pull indicator. showData calls this in its finally block after every page.
            listView.onRefreshComplete();
        }
    }

    /**
     * 判断头布局是否已经放在了ListView中
     */
    @Override
    public boolean isHeaderMoved() {
        // moveHeaderView sets this tag on the container. equals on the literal returns false for a
        // null tag.
        return (listView != null && "HEAD_MOVED".equals(listView.getTag()));
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // With a null URL there is no request and no showData call, so stopRefresh is not reached
        // from here.
        String url = getUrl();
        if (url == null) {
            return;
        }
        // The loading layout goes in before the request, and each callback calls hideEmpty first.
        showEmpty();
        final String jsonListKey = getJsonListKey();
        if (jsonListKey == null || jsonListKey.trim().length() == 0) {
            // A null list is turned into an empty page whatever success reports.
            request(url, getApiParams(), (success, list) -> {
                hideEmpty();

                if (list == null) {
                    list = new ArrayList<>();
                }

                onListLoaded(list);

                showData(list);
            });
        } else {
            // onObjectLoaded receives the whole response before the list is read from it under
            // jsonListKey.
            request(url, getApiParams(), (success, reason, json) -> {
                hideEmpty();

                onObjectLoaded(json);

                List<JSONObject> list = JsonUtil.getObjectList(json, jsonListKey);
                if (list == null) {
                    list = new ArrayList<>();
                }

                onListLoaded(list);

                showData(list);
            });
        }
    }

    /**
     * 显示数据
     */
    @SuppressLint("NewApi")
    public void showData(List<JSONObject> list) {
        try {
            if (list == null || list.isEmpty()) {
                // On an empty later page, the page steps back so the next pull-up asks for the
                // same number again. For example, on page 3 a pull-up sets 4, and an empty result
                // sets it back to 3.
                if (currentPage > 1) {
                    // 请求的是第2页或者更后面的页面
                    --currentPage;
                } else {
                    // 请求的第一页
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                // This check runs after the decrement, so an empty page 2 also arrives here with
                // currentPage equal to 1.
                if (currentPage == 1) {
                    // 请求的是第一页，那么显示header
                    setEmptyHeader();
                }
            } else {
                // A non-empty page 1 replaces all rows; later pages are appended after the
                // existing rows.
                if (currentPage == 1) {
                    // 重新请求了第一页，要清除原始数据
                    adapter.clear();
                }
                for (JSONObject item : list) {
                    adapter.add(item);
                }
                adapter.notifyDataSetChanged();
            }

            onPageLoaded(currentPage, list == null ? -1 : list.size());
        } catch (Exception e) {
            // 异常时不做处理
        } finally {
            // Any exception in the try block, including one from onPageLoaded, is swallowed. The
            // finally block still ends the refresh either way.
            stopRefresh();
        }
    }

    /**
     * 部分ListView需要头部内容往上移动时，将某个布局移至ListView的头部
     */
    public void moveHeaderView(View view, int headerId) {
        // view is the fragment root that holds both the header and the list. Once the list is
        // tagged, later calls return at once.
        if (isHeaderMoved() || view == null) {
            return;
        }
        View header = view.findViewById(headerId);
        if (header == null) {
            return;
        }
        // A View can have only one parent, so the header must be removed from its ViewGroup before
        // the list can take it.
        ViewParent parent = header.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        PullToRefreshListView container = (PullToRefreshListView) view.findViewById(getRefreshListViewId());
        if (container == null) {
            return;
        }
        ((ViewGroup) parent).removeView(header);
        // The old parent's layout params are replaced with AbsListView params, the type the list
        // uses for its rows and headers.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        container.getRefreshableView().addHeaderView(header);
        // The tag makes isHeaderMoved true, so the adapter shows one placeholder row instead of
        // none when there is no data.
        container.setTag("HEAD_MOVED");
    }


    protected abstract int getRefreshListViewId();

    /**
     * 适合的布局
     */
    public abstract int getHeaderLayoutId();

    /**
     * 空布局
     */
    public abstract int getEmptyLayoutId();

    /**
     * Inflated once as emptyView and shown as the list's empty view during each load.
     */
    public abstract int getLoadingLayoutId();

    /**
     * 列表分割线的资源
     */
    public abstract int getDividerDrawableId();


    /**
     * Closes every tracked SwipeView except the one just opened, then records that one if it is
     * new.
     */
    @Override
    public void onSwipeOpened(SwipeView swipe) {
        // 打开一个时关闭其他已打开的
        for (int i = 0; i < swipeViews.size(); i++) {
            if (swipeViews.get(i) != swipe) {
                swipeViews.get(i).close();
            }
        }
        if (!swipeViews.contains(swipe)) {
            swipeViews.add(swipe);
        }
    }

    @Override
    public void onSwipeMoving(SwipeView swipe) {

    }

    @Override
    public void onSwipeClosed(SwipeView swipe) {

    }

}
