/*
 * Callback that binds one SelectorDrugEntity into a RecyclerView holder at a given position.
 */
package com.sytenia.comm.bean;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public interface AdapterBind {
    void onBind(@NonNull RecyclerView.ViewHolder holder, SelectorDrugEntity entity, int position);
}
