/*
 * Drives a RecyclerView from its own copy of the items and leaves the row layout and row filling
 * to a RecyclerViewHelper.DataProvider. onAttachedToRecyclerView remembers the RecyclerView so
 * that clicks can report it. Each bind sets a click listener that looks up the row's current
 * position at the moment of the click.
 */
package com.sytenia.comm.wedgit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from the provider's layout and are filled by its convert; a tap on a row goes to the
 * click listener with the row's position.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context context;
    private final RecyclerViewHelper.DataProvider<T> provider;
    private final RecyclerViewHelper.OnItemClickListener clickListener;
    private final List<T> items = new ArrayList<>();
    /**
     * Null until the adapter is attached; a click reports whatever value is set at that time.
     */
    private RecyclerView recyclerView;

    public BaseRecyclerAdapter(Context context, RecyclerViewHelper.DataProvider<T> provider,
                               RecyclerViewHelper.OnItemClickListener clickListener) {
        this.context = context;
        this.provider = provider;
        this.clickListener = clickListener;
    }

    /**
     * Replaces the rows; null leaves the list empty.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the provider's single layout; viewType is ignored.
        View view = LayoutInflater.from(context).inflate(provider.getLayoutId(), parent, false);
        return new BaseViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        provider.convert(holder, position, items.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not captured at bind time, so it stays
            // correct after rows move. NO_POSITION, as during a removal, drops the click.
            int current = holder.getAdapterPosition();
            if (clickListener != null && current != RecyclerView.NO_POSITION) {
                // getItemId is not overridden, so this passes RecyclerView.NO_ID.
                clickListener.onItemClick(recyclerView, v, current, getItemId(current));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
