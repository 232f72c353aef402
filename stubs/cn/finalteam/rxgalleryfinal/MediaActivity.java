// Stand-in for RxGalleryFinal's picker screen: lists the image files in the app's external pictures folder, written from this app's calls.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IMultiImageCheckedListener;

/**
 * Takes the request RxGalleryFinal left in pending, shows file names newest first in a single- or
 * multiple-choice list, and keeps one MediaBean per row with all three paths set to the file. A
 * check past maxSize is undone and reported to the registered listener. Confirm sends the checked
 * beans to the subscriber, completes it and closes.
 */
public class MediaActivity extends Activity {

    private final List<MediaBean> medias = new ArrayList<>();
    private RxGalleryFinal request;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = RxGalleryFinal.pending;

        List<String> names = new ArrayList<>();
        File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles(
                (dir, name) -> name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp)"));
        if (files != null) {
            // Newest first, as a gallery shows them.
            Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
            for (File file : files) {
                MediaBean media = new MediaBean();
                media.setOriginalPath(file.getAbsolutePath());
                media.setThumbnailBigPath(file.getAbsolutePath());
                media.setThumbnailSmallPath(file.getAbsolutePath());
                medias.add(media);
                names.add(file.getName());
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(names.isEmpty() ? "没有图片" : "选择图片");
        root.addView(title);

        listView = new ListView(this);
        listView.setChoiceMode(request.multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, request.multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        listView.setOnItemClickListener((parent, view, position, id) -> onItemChecked(position));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> confirm());
        root.addView(confirm);
        setContentView(root);
    }

    private void onItemChecked(int position) {
        IMultiImageCheckedListener listener = RxGalleryListener.getInstance().getMultiImageCheckedListener();
        boolean checked = listView.isItemChecked(position);
        if (checked && listView.getCheckedItemCount() > request.maxSize) {
            listView.setItemChecked(position, false);
            if (listener != null) {
                listener.selectedImgMax(medias.get(position), false, request.maxSize);
            }
        } else if (listener != null) {
            listener.selectedImg(medias.get(position), checked);
        }
    }

    private void confirm() {
        List<MediaBean> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < medias.size(); i++) {
            if (checked.get(i)) {
                chosen.add(medias.get(i));
            }
        }
        if (request.subscriber != null) {
            request.subscriber.onNext(new ImageMultipleResultEvent(chosen));
            request.subscriber.onComplete();
        }
        finish();
    }
}
