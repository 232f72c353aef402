/*
 * Connects picker grids and fixed image slots to the server's image JSON. parseImage turns each
 * JSON object into an ImageInfo with absolute download URLs, and bindImageViews, parseImageList
 * and the upload handler all go through it. initPicker registers layout ids and a zoom callback
 * with PickPhoneGridView; setupPicker then wires one picker to handlers made by
 * createUploadHandler and createDeleteHandler, whose requests go through the owning BaseActivity.
 */
package com.sytenia.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sytenia.comm.image.ImageInfo;
import com.sytenia.comm.image.PickPhoneGridView;
import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.acce.ZoomImageViewActivity;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImageHelper {
    public static void initPicker() {
        // Registers the grid, item and button view ids with ZoomImageViewActivity::show as the
        // callback.
        PickPhoneGridView.init(
                R.layout.comm_picture_gridview_layout,
                R.id.grid,
                R.layout.comm_picture_item,
                R.id.network,
                com.faceunity.R.id.image,
                com.faceunity.R.id.add,
                R.id.delete,
                ZoomImageViewActivity::show
        );
    }

    public static void bindImages(PickPhoneGridView v, List<ImageInfo> l) {
        if (v != null) {
            // Switches to multi-select display mode before loading the list.
            v.setIsShow(true);
            v.setSingleMode(false);
            v.updateDatas(l);
        }
    }

    public static void bindImageViews(Context c, View v, List<JSONObject> list) {
        if (v != null) {
            // Twenty fixed slots; list entries past the twentieth are never shown.
            int[] ids = {R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4, R.id.image_5, R.id.image_6, R.id.image_7, R.id.image_8, R.id.image_9, R.id.image_10, R.id.image_11, R.id.image_12, R.id.image_13, R.id.image_14, R.id.image_15, R.id.image_16, R.id.image_17, R.id.image_18, R.id.image_19, R.id.image_20};
            if (list != null) {
                if (!list.isEmpty()) {
                    for (int i = 0; i < ids.length; i++) {
                        ImageView iv = v.findViewById(ids[i]);
                        // Slots follow list order, e.g. three entries show slots 1 to 3 and set
                        // slots 4 to 20 to GONE.
                        if (i < list.size()) {
                            iv.setVisibility(View.VISIBLE);
                            ImageInfo info = parseImage(list.get(i));
                            if (info != null) {
                                String cutUrl = info.getCutUrl();
                                if (cutUrl != null) {
                                    // A blank cutUrl leaves the slot visible but with no image and
                                    // no click handler.
                                    if (cutUrl.trim().length() != 0) {
                                        cutUrl = cutUrl.trim();
                                        ImageLoader.loadImage(c, iv, cutUrl);
                                        String url = info.getUrl();
                                        // The zoom view gets the full-size url and falls back to
                                        // the thumbnail url when url is blank.
                                        if (url == null || url.trim().length() == 0) {
                                            url = cutUrl;
                                        }
                                        final String zoomUrl = url;
                                        iv.setOnClickListener((View clicked) -> ZoomImageViewActivity.show(c, zoomUrl));
                                    }
                                }
                            }
                        } else {
                            iv.setVisibility(View.GONE);
                        }
                    }
                    v.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // A null or empty list hides every slot and then the container itself.
            for (int i = 0; i < ids.length; i++) {
                v.findViewById(ids[i]).setVisibility(View.GONE);
            }
            v.setVisibility(View.GONE);
        }
    }

    public static void setupPicker(PickPhoneGridView v, int maxSize, List<ImageInfo> l,
                                   PickPhoneGridView.UploadHandler uh,
                                   PickPhoneGridView.DeleteListener dl) {
        // maxSize 0 or 1 gives single mode with a limit of 1; 9 gives multi mode with a limit of
        // 9.
        v.setSingleMode(maxSize <= 1);
        v.setMultiSelectMaxSize(maxSize <= 1 ? 1 : maxSize);
        v.setDeleteHandler(dl);
        v.setUploadFile(uh);
        // Handlers are attached before the data is loaded into the picker.
        v.updateDatas(l);
    }

    public static PickPhoneGridView.DeleteListener createDeleteHandler(BaseActivity activity) {
        return id -> {
            Map<String, String> m = activity.getApiParams();
            // The id is added to the activity's base parameters; only after the delete response is
            // the activity result set to RESULT_OK.
            m.put("id", String.valueOf(id));
            activity.request("delete", m, response -> activity.setResult(Activity.RESULT_OK));
        };
    }

    public static PickPhoneGridView.UploadHandler createUploadHandler(BaseActivity activity, String v) {
        return (path, picker) -> {
            activity.showLoading();
            Map<String, String> m = activity.getApiParams();
            List<File> list = new ArrayList<File>();
            list.add(new File(path));
            Map<String, List<File>> md = new HashMap<String, List<File>>();
            // v is the form field name under which the one file at path is sent.
            md.put(v, list);
            activity.upload("userFile", md, m, (success, items) -> {
                // Loading is hidden on both success and failure before the result is checked.
                activity.hideLoading();
                if (success) {
                    List<ImageInfo> imageInfoList = new ArrayList<>();
                    for (JSONObject item : items) {
                        ImageInfo info = parseImage(item);
                        if (info != null) {
                            imageInfoList.add(info);
                        }
                    }
                    // The picker is updated only when at least one image came back; an empty
                    // result leaves it unchanged.
                    if (!imageInfoList.isEmpty()) {
                        picker.onDataLoaded(imageInfoList);
                    }
                } else {
                    // On failure a fixed message is shown and the picker is left unchanged.
                    activity.showMessage("\u4E0A\u4F20\u56FE\u7247\u5931\u8D25");
                }
            });
        };
    }

    public static List<ImageInfo> parseImageList(JSONObject s, String name) {
        List<JSONObject> json = JsonUtil.getObjectList(s, name);
        // Returns null, not an empty list, when the field is missing or empty, so callers must
        // check for null.
        List<ImageInfo> list = null;
        if (json != null && !json.isEmpty()) {
            list = new ArrayList<ImageInfo>();
            for (JSONObject item : json) {
                list.add(parseImage(item));
            }
        }
        return list;
    }

    public static ImageInfo parseImage(JSONObject json) {
        ImageInfo info = new ImageInfo();
        int id = JsonUtil.getInt(json, "id");
        info.setId(id);
        String cutUrl = JsonUtil.getString(json, "cutUrl");
        info.setCutUrl(toDownloadUrl(cutUrl));
        String url = JsonUtil.getString(json, "url");
        info.setUrl(toDownloadUrl(url));
        // The preview path reuses the full-size url, not the thumbnail.
        info.setPreviewPath(info.getUrl());
        return info;
    }

    private static String toDownloadUrl(String id) {
        if (id != null) {
            if (!id.startsWith("http")) {
                id = "http://crm.example/file/download/" + id;
            }
        }
        return id;
    }

    public static String toAbsoluteUrl(String id) {
        String result;
        if (id != null) {
            if (id.trim().length() != 0) {
                if (id.startsWith("//")) {
                    result = "http:" + id;
                    return result;
                }
                if (!id.startsWith("http")) {
                    if (id.startsWith("/")) {
                        result = "http://crm.example" + id;
                        return result;
                    } else {
                        result = "http://crm.example/" + id;
                        return result;
                    }
                } else {
                    return id;
                }
            }
        }
        // A null or whitespace-only id gives null.
        result = null;
        return result;
    }
}
