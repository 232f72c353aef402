/*
 * Binds banner items from JSON into image views for the shared CommonAdapter, loading picUrl into
 * each image and making the image open its link through WebActivity.openUrl.
 */
package com.sytenia.crm.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sytenia.comm.adapter.CommonAdapter;
import com.sytenia.comm.adapter.ViewHolder;
import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.acce.WebActivity;

import java.util.List;

import org.json.JSONObject;

public class BannerAdapter extends CommonAdapter<JSONObject> {

    private Context context;

    public BannerAdapter(Context context, List<JSONObject> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder viewHolder, final JSONObject jo) {
        ImageView img = (ImageView) viewHolder.getView(R.id.index_image);
        ImageLoader.loadImage(context, img, JsonUtil.getString(jo, "picUrl"));
        final String url = JsonUtil.getString(jo, "url");
        if (!TextUtils.isEmpty(url)) {
            // Only urls starting with http, which covers https, get a click listener; other or
            // empty urls leave the image without one. The page title comes from the item's title
            // field.
            if (url.startsWith("http") || url.startsWith("https")) {
                img.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WebActivity.openUrl(context, JsonUtil.getString(jo, "title"), url);
                            }
                        });
            }
        }

    }
}
