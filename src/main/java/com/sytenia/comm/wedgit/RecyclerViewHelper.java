package com.sytenia.comm.wedgit;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Sets a vertical list and a BaseRecyclerAdapter on the recycler view, with rows described by the
 * DataProvider.
 */
public class RecyclerViewHelper<T> {

    public interface DataProvider<T> {
        int getLayoutId();

        /**
         * The first rows; null when they arrive later through the adapter's setItems.
         */
        List<T> getData();

        void convert(BaseViewHolder holder, int position, T item);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    private final BaseRecyclerAdapter<T> adapter;

    public RecyclerViewHelper(Context context, BaseRecyclerView recyclerView, OnItemClickListener listener, DataProvider<T> provider) {
        adapter = new BaseRecyclerAdapter<>(context, provider, listener);
        adapter.setItems(provider.getData());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public BaseRecyclerAdapter<T> getAdapter() {
        return adapter;
    }
}
