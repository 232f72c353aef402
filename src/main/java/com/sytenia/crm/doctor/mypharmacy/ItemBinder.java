/*
 * Declares a callback that fills a text view and an item view from one JSON item.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public interface ItemBinder {
    void bindItem(TextView textView, View view, JSONObject item);
}
