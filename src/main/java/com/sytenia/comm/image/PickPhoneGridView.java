/*
 * A layout holding a grid of chosen pictures followed by one empty placeholder entry that shows
 * the add button. init must be called first, because the constructor inflates and looks up views
 * by the ids it stores. Tapping add opens the gallery for the remaining quota. Picked files either
 * go through an UploadHandler, whose results are inserted, or are converted locally, in both cases
 * before the placeholder. Each change recomputes the grid height and refreshes the adapter. Delete
 * removes an entry and reports remote ids to a DeleteListener.
 */
package com.sytenia.comm.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IMultiImageCheckedListener;

import com.bumptech.glide.Glide;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PickPhoneGridView extends LinearLayout {

    private GridView gridView;

    private Context context;

    /**
     * When true, the delete and add buttons are hidden, giving a view-only grid.
     */
    private boolean isShow;
    /**
     * The layout and view ids and the preview callback are static, so every instance shares them
     * once init sets them.
     */
    private static PreviewListener previewListener;

    private static int layoutId;
    private static int gridId;

    private static int itemLayoutId;

    private static int remoteImageId;

    private static int localImageId;

    private static int addButtonId;

    private static int deleteButtonId;

    private boolean singleMode = true;


    /**
     * Picture limit; it is 0 by default, in which case the placeholder never shows add.
     */
    private int maxSelectSize = 0;

    private ImageAdapter adapter;

    /**
     * Backing list shared with the adapter; its last entry is the empty placeholder for the add
     * button.
     */
    private List<ImageInfo> datas;

    private DeleteListener deleteListener = null;

    private UploadHandler uploadHandler = null;

    /**
     * Extra dp subtracted from the screen width when sizing cells; computeColumnWidth updates it.
     */
    private int itemSizeHint = 20;

    private NotifyListener notifyListener;

    private View rootView;

    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public PickPhoneGridView(Context context) {
        this(context, null);
    }

    /**
     * Must run before any instance is constructed.
     */
    public static void init(int layoutId, int gridId, int itemLayoutId, int remoteImageId, int localImageId, int addButtonId, int deleteButtonId, PreviewListener onPreview) {
        PickPhoneGridView.layoutId = layoutId;
        PickPhoneGridView.gridId = gridId;
        PickPhoneGridView.itemLayoutId = itemLayoutId;
        PickPhoneGridView.remoteImageId = remoteImageId;
        PickPhoneGridView.localImageId = localImageId;
        PickPhoneGridView.addButtonId = addButtonId;
        PickPhoneGridView.deleteButtonId = deleteButtonId;
        previewListener = onPreview;
    }


    public PickPhoneGridView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public PickPhoneGridView(Context context, AttributeSet set, int def) {
        super(context, set, def);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(layoutId, this);
        initGridView();
        initAdapter();
    }

    public void setSingleMode(boolean singleImageMode) {
        singleMode = singleImageMode;
        if (gridView != null && singleMode) {
            gridView.setNumColumns(1);
        }
    }

    public void setMultiSelectMaxSize(int maxSize) {
        maxSelectSize = maxSize;
    }

    /**
     * Splits the screen width minus (10 + px) dp into six columns and returns that width in px,
     * storing it in dp plus px + 2 as itemSizeHint for later height calculations.
     */
    public int computeColumnWidth(int px) {
        int k = (DeviceUtil.getScreenWidth() - DeviceUtil.dpToPx(10 + px)) / 6;
        itemSizeHint = 2 + DeviceUtil.pxToDp(k) + px;
        return k;
    }

    public List<ImageInfo> getDatas() {
        return datas;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void updateDatas(List<ImageInfo> list) {
        // Keeps the same list object that the adapter holds and puts the given pictures before a
        // fresh placeholder.
        datas.clear();
        datas.add(new ImageInfo());
        if (list != null && !list.isEmpty()) {
            datas.addAll(0, list);
        }
        adapter.replaceItems(datas);
        updateGridHeight();
    }

    public void setUploadFile(UploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    public void setDeleteHandler(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private void initGridView() {
        gridView = (GridView) rootView.findViewById(gridId);
        gridView.setOnItemClickListener((adapterview, view, i, l) -> {

        });
        gridView.setSelector(new ColorDrawable(0));
        // Registers on the gallery library's shared listener, so a toast reports the limit when
        // the user picks too many.
        RxGalleryListener.getInstance().setMultiImageCheckedListener(new IMultiImageCheckedListener() {

            @Override
            public void selectedImgMax(Object o, boolean flag, int i) {
                Toast.makeText(PickPhoneGridView.this.context, "你最多只能选择" + i + "张图片", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void selectedImg(Object o, boolean flag) {
            }
        });
    }

    private void initAdapter() {
        datas = new ArrayList<ImageInfo>();
        datas.add(new ImageInfo());
        adapter = new ImageAdapter(datas, context);
        gridView.setAdapter(adapter);
    }

    /**
     * Rows cover at most maxSelectSize entries minus one, five to a row: 7 entries with a limit of
     * 9 gives size 6 and 2 rows. Each row is one fifth of the reduced screen width plus 2 dp. The
     * listener is notified before the new parameters are applied.
     */
    private void updateGridHeight() {
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        int size = datas.size();
        if (size > maxSelectSize) {
            size = maxSelectSize;
        }
        size--;

        int row = size / 5 + 1;
        row = row >= 1 ? row : 1;
        int tmpWidth = (DeviceUtil.getScreenWidth() - DeviceUtil.dpToPx(8 + itemSizeHint)) / 5;
        layoutParams.height = row * (DeviceUtil.dpToPx(2.0F) + tmpWidth);
        if (singleMode) {
            layoutParams.width = tmpWidth;
        }
        if (notifyListener != null) {
            notifyListener.onChanged();
        }
        gridView.setLayoutParams(layoutParams);
    }

    /**
     * Returns null for a null list; each bean's original path becomes both the url and the preview
     * path.
     */
    private List<ImageInfo> convertMedia(List<MediaBean> list) {
        List<ImageInfo> images = null;
        if (list != null) {
            images = new ArrayList<ImageInfo>();
            for (MediaBean mediaBean : list) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setUrl(mediaBean.getOriginalPath());
                imageInfo.setPreviewPath(mediaBean.getOriginalPath());
                imageInfo.setThumbnailSmallPath(mediaBean.getThumbnailSmallPath());
                imageInfo.setThumbnailBigPath(mediaBean.getThumbnailBigPath());
                images.add(imageInfo);
            }
        }
        return images;
    }

    private void openGallery() {
        // Limits the selection to the free slots, which are maxSelectSize minus the pictures
        // already present, not counting the placeholder: a limit of 9 with 4 pictures allows 5.
        RxGalleryFinal.with(context).image().multiple().maxSize(maxSelectSize - (datas.size() - 1)).imageLoader(ImageLoaderType.PICASSO).subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
            @Override
            protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                addMediaItems(imageMultipleResultEvent.getResult());
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        }).openGallery();
    }

    private void addMediaItems(List<MediaBean> list) {
        if (uploadHandler != null) {
            for (MediaBean mediaBean : list) {
                // Each file is uploaded on its own, and its returned entries go in before the
                // placeholder in the order the callbacks run; null or empty results add nothing.
                uploadHandler.upload(mediaBean.getOriginalPath(), items -> {
                    if (items != null && !items.isEmpty()) {
                        datas.addAll(datas.size() - 1, items);
                        updateGridHeight();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            datas.addAll(datas.size() - 1, convertMedia(list));
            updateGridHeight();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Generic list adapter that hands row building to bindView and lets the backing list be
     * swapped.
     */
    private abstract class BaseListAdapter<T> extends BaseAdapter {
        private Context context;

        LayoutInflater inflater;

        protected List<T> items;

        public List<T> getItems() {
            return items;
        }

        Context getInflateContext() {
            return context;
        }

        BaseListAdapter(List<T> list, Context context) {
            items = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public Context getContext() {
            return context;

        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            return bindView(index, view, viewGroup, inflater);
        }

        void replaceItems(List<T> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Null observers are ignored instead of being passed to the base class.
         */
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        public abstract View bindView(int position, View convertView, ViewGroup viewGroup, LayoutInflater layoutInflater);
    }

    public class ViewHolder {
        ImageView remoteImage;
        ImageView addButton;
        ImageView localImage;
        ImageView deleteButton;
    }

    private class ImageAdapter extends BaseListAdapter<ImageInfo> {

        ImageAdapter(List<ImageInfo> list, Context context) {
            super(list, context);
        }

        @TargetApi(16)
        @Override
        public View bindView(final int position, View view, ViewGroup viewGroup, LayoutInflater layoutInflater) {
            ViewHolder viewHolder;
            // Rows are recycled: the holder made on first inflation is kept as the view's tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getInflateContext()).inflate(itemLayoutId, viewGroup, false);

                viewHolder.remoteImage = (ImageView) view.findViewById(remoteImageId);
                viewHolder.localImage = (ImageView) view.findViewById(localImageId);
                viewHolder.addButton = (ImageView) view.findViewById(addButtonId);
                viewHolder.deleteButton = (ImageView) view.findViewById(deleteButtonId);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Every entry except the last is a picture. An address starting with http is shown
            // remotely from its cut address; anything else is loaded as a local path.
            if (position != getItems().size() - 1) {
                String url = getItem(position).getUrl();
                boolean isRemote = (url != null) && url.startsWith("http");

                if (isRemote) {
                    ImageLoader.loadImage(getContext(), viewHolder.remoteImage, getItem(position).getCutUrl());
                    viewHolder.remoteImage.setOnClickListener((View v) -> {
                        previewListener.onPreview(PickPhoneGridView.this.context, getItem(position).getPreviewPath());
                    });
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    viewHolder.addButton.setVisibility(View.GONE);
                    viewHolder.localImage.setVisibility(View.GONE);
                    viewHolder.remoteImage.setVisibility(View.VISIBLE);
                    if (isShow) {
                        viewHolder.deleteButton.setVisibility(View.GONE);
                    }
                } else {
                    loadImage(PickPhoneGridView.this.context, url, viewHolder.localImage);
                    viewHolder.localImage.setOnClickListener((View v) -> {
                        previewListener.onPreview(PickPhoneGridView.this.context, url);
                    });
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    viewHolder.addButton.setVisibility(View.GONE);
                    viewHolder.localImage.setVisibility(View.VISIBLE);
                    viewHolder.remoteImage.setVisibility(View.GONE);
                    if (isShow) {
                        viewHolder.deleteButton.setVisibility(View.GONE);
                    }
                }
            } else {
                //小于最大限定值
                if (position < maxSelectSize) {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                    viewHolder.addButton.setVisibility(View.VISIBLE);
                    viewHolder.localImage.setVisibility(View.GONE);
                    viewHolder.remoteImage.setVisibility(View.GONE);
                    if (isShow) {
                        viewHolder.addButton.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                    viewHolder.addButton.setVisibility(View.GONE);
                    viewHolder.localImage.setVisibility(View.GONE);
                    viewHolder.remoteImage.setVisibility(View.GONE);
                }
            }


            // Remote entries with a positive id are reported first, then the entry at the position
            // captured at bind time is removed and the height and rows refresh.
            viewHolder.deleteButton.setOnClickListener(v -> {
                ImageInfo info = getItem(position);

                int remoteIdForDelete = info.getId();

                if (remoteIdForDelete > 0 && info.getUrl().startsWith("http")) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(remoteIdForDelete);
                    }
                }
                getItems().remove(position);
                updateGridHeight();
                notifyDataSetChanged();
            });

            viewHolder.addButton.setOnClickListener(v -> {
                // Only the last cell, the placeholder, opens the gallery.
                if (position == getItems().size() - 1) {
                    onAddClicked();
                }
            });

            return view;
        }

        private void onAddClicked() {
            openGallery();
        }

        /**
         * Exceptions thrown while starting the load are swallowed, which leaves the cell
         * unchanged.
         */
        private void loadImage(Context context, String url, ImageView imageView) {
            try {
                Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .into(imageView);
            } catch (Exception e) {
            }
        }
    }

    public interface PreviewListener {
        void onPreview(Context context, String path);
    }

    /**
     * Implementations upload the file at the given path and hand back the resulting entries
     * through the callback.
     */
    public interface UploadHandler {
        void upload(String path, DataCallback callback);
    }

    public interface DataCallback {
        void onDataLoaded(List<ImageInfo> list);
    }

    public interface NotifyListener {
        void onChanged();
    }

    public interface DeleteListener {
        void onDelete(int id);
    }

}
