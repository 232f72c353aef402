/*
 * Offers a single call that shows a list of JSON objects in a GridView, with each cell filled by a
 * callback.
 */
package com.sytenia.comm.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.List;

import org.json.JSONObject;

public class AdapterUtil {

    public interface ItemBinder {
        void bind(View item, JSONObject data);
    }

    /**
     * Shows the items in the grid, each in a view inflated from itemLayoutId and filled by the
     * binder.
     */
    public static void bindGrid(Context ctx, GridView grid, List<JSONObject> items, int itemLayoutId, ItemBinder binder) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        grid.setAdapter(new ArrayAdapter<JSONObject>(ctx, itemLayoutId, items) {
            @NonNull
            @Override
            public View getView(int position, View view, @NonNull ViewGroup parent) {
                // A recycled cell comes back with the old item's content, so the binder must set
                // every child it uses.
                if (view == null) {
                    view = inflater.inflate(itemLayoutId, parent, false);
                }
                binder.bind(view, getItem(position));
                return view;
            }
        });
    }
}
