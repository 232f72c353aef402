/*
 * The contract that JsonListAdapter uses for row layouts, the moved-header placeholder, swipe
 * lookup and item binding. It also includes the URL and request parameters that CommListFragment's
 * loadData reads.
 */
package com.sytenia.comm.base;

import android.view.View;

import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：列表适配器公共抽离
 */
public interface ListFragmentHost {

    /**
     * 显示在ListView中的view
     */
    int getItemLayoutId();

    /**
     * 判断头布局是否已经放在了ListView中
     * 放在listview中如果没有数据的情况下要显示空布局
     */
    boolean isHeaderMoved();

    /**
     * ListView没数据的情况下要显示的header
     */
    int getEmptyItemLayoutId();

    int getSwipeViewId();

    /**
     * 请求接口
     */
    String getUrl();

    /**
     * 请求参数
     */
    Map<String, String> getApiParams();

    /**
     * 绑定数据
     */
    void bindItem(View view, JSONObject json);
}
