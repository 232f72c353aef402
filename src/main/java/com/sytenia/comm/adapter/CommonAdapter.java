/*
 * Fills a ViewPager with one newly inflated view per item. instantiateItem inflates the layout,
 * lets the subclass's convert bind it to the item at that position, adds it to the container and
 * returns the view itself as the page key. isViewFromObject relies on that key being the view, and
 * destroyItem removes the same view from the container.
 */
package com.sytenia.comm.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter that inflates one item layout per page and lets the subclass fill it.
 */
public abstract class CommonAdapter<T> extends PagerAdapter {

    protected final Context mContext;
    /**
     * The list is kept by reference and getCount reads its size live. The pager still notices
     * changes only after notifyDataSetChanged.
     */
    protected final List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    protected abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each page gets a fresh view and a fresh ViewHolder; page views are never recycled.
        View view = LayoutInflater.from(mContext).inflate(mItemLayoutId, container, false);
        convert(new ViewHolder(view), mDatas.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
