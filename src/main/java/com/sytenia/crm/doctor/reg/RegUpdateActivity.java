/*
 * Lets the doctor view and replace registration images in four pick grids: a photo, the ID card
 * front, the ID card back, and practice files. Existing files load first. showFiles then
 * configures each grid through setupImageGrid, which also adds it to gridWrappers. Only after that
 * is PhotoPickButtonController built from those wrappers, the size array and the next button.
 * Submitting sends status 0 through updateThreeByDoctorId and opens SuccessActivity.
 */
package com.sytenia.crm.doctor.reg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.comm.bean.PickPhoneGridViewWrapper;
import com.sytenia.comm.image.ImageInfo;
import com.sytenia.comm.image.PickPhoneGridView;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.PhotoPickButtonController;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.acce.ZoomImageViewActivity;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.ImageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RegUpdateActivity extends BaseActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_update_activity);
		setTitleText("医生认证-上传资料");
		
		loadFiles();
		
		nextButton = findViewById(R.id.nextBtn);
		nextButton.setOnClickListener(v -> {
			submitFiles();
		});
	}
	/**
	 * Passed to PhotoPickButtonController together with gridWrappers; this class reads none of its
	 * entries.
	 */
	private int[] selectMaxSizes = {0, 1, 1, 1};
	private List<PickPhoneGridViewWrapper> gridWrappers = new ArrayList<>();
	private View nextButton;
	private void loadFiles(){
		Map<String, String> params = getApiParams();
		showLoading();
		request("../file/userFileList", params, (success, msg, data) -> {
			hideLoading();
			showFiles(data);
			// Created after showFiles, so the controller receives the list with all four grids
			// already added.
			new PhotoPickButtonController(selectMaxSizes, nextButton, gridWrappers);
		});
	}

	/**
	 * 展示相关文件
	 */
	private void showFiles(JSONObject data) {
		PickPhoneGridView imageFilesGrid = (PickPhoneGridView) findViewById(R.id.imageFiles);
		PickPhoneGridView idcardFilesGrid = (PickPhoneGridView) findViewById(R.id.idcardFiles);
		PickPhoneGridView idcardFilesGrid2 = (PickPhoneGridView) findViewById(R.id.idcardFiles2);
		PickPhoneGridView practiceFilesGrid = (PickPhoneGridView) findViewById(R.id.practiceFiles);
		
		setupImageGrid((ImageView) findViewById(R.id.imageFilesDemo), "http://r.images.example/images/net/tx_s.png",
				"http://r.images.example/images/net/tx_l.png", imageFilesGrid, 1, ImageHelper.parseImageList(data, "imageFiles"), 
				"imageFiles", null);
		// The ID card front and back are each limited to one image, taken from the first entry
		// that getImageInfos returns.
		setupImageGrid((ImageView) findViewById(R.id.idcardFilesDemo), "http://r.images.example/images/net/sfz_s.png",
				"http://r.images.example/images/net/sfz_l.png", idcardFilesGrid, 1, 
				getImageInfos(data, "idcardFilesFront"), 
				"idcardFilesFront", (TextView) findViewById(R.id.idcardText));
		setupImageGrid((ImageView) findViewById(R.id.idcardFilesDemo), "http://r.images.example/images/net/sfz_s.png",
				"http://r.images.example/images/net/sfz_l.png", idcardFilesGrid2, 1, 
				getImageInfos(data, "idcardFilesBack"), 
				"idcardFilesBack", (TextView) findViewById(R.id.idcardText2));
		setupImageGrid((ImageView) findViewById(R.id.practiceFilesDemo), "http://r.images.example/images/net/zyz_s.png",
				"http://r.images.example/images/net/ex.png", practiceFilesGrid, 4, ImageHelper.parseImageList(data, "practiceFiles"), 
				"workCards", null);

		

	}
	/**
	 * Sizes the example image to a square one grid column wide, opens its large version on tap,
	 * and wires the delete and upload handlers, with the upload handler tagged by key. Each call
	 * adds one wrapper, so gridWrappers order follows the call order in showFiles.
	 */
	private void setupImageGrid(ImageView image, String smallUrl, String largeUrl, PickPhoneGridView grid, int maxSize, List<ImageInfo> images, String key, TextView hintText) {
		gridWrappers.add(new PickPhoneGridViewWrapper(grid));
		int width = grid.computeColumnWidth(40);
		ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = width;
		image.setLayoutParams(layoutParams);
		ImageLoader.loadImage(this, image, smallUrl);
		image.setOnClickListener(v -> {
			ZoomImageViewActivity.show(this, largeUrl);
		});
		// A maxSize of 1 or less gives single mode with a limit of 1. The practice grid's 4 gives
		// multi-select of up to 4.
		grid.setSingleMode(maxSize <= 1);
		grid.setMultiSelectMaxSize(maxSize <= 1 ? 1 : maxSize);
		PickPhoneGridView.DeleteListener del = ImageHelper.createDeleteHandler(this);
		PickPhoneGridView.UploadHandler upload = ImageHelper.createUploadHandler(this, key);
		grid.setDeleteHandler(del);
		grid.setUploadFile(upload);
		grid.updateDatas(images);
		if (hintText != null) {
			RelativeLayout.LayoutParams hintTextParams = (RelativeLayout.LayoutParams) hintText.getLayoutParams();
			hintTextParams.width = width;
			// Places the hint along the bottom 18 dp of the square. For example, a 300 px column
			// at density 3 gives 300 - 54 = 246 px top margin.
			hintTextParams.topMargin = width - DeviceUtil.dpToPx(18.0F);
			hintText.setLayoutParams(hintTextParams);
		}
	}
	/**
	 * Keeps only the first entry under key and returns null, not an empty list, when there is
	 * none.
	 */
	private List<ImageInfo> getImageInfos(JSONObject data, String key) {
		List<JSONObject> list = JsonUtil.getObjectList(data, key);
		List<ImageInfo> items = null;
		if (list != null && !list.isEmpty()) {
			items = new ArrayList<>();
			items.add(ImageHelper.parseImage(list.get(0)));
		}
		return items;
	}
	
	private void submitFiles(){
		showLoading();
		Map<String, String> params = getApiParams();
		// Only the status is added to the base parameters; this request carries no file data.
		params.put("status", "0");
		request("updateThreeByDoctorId", params, (success, msg, data) -> {
			hideLoading();
			if(success) {
				// This screen is not finished, so pressing back on the success screen returns
				// here.
				startActivity(new Intent(this, SuccessActivity.class));
			} else {
				showMessage(msg, "请求失败");
			}
		});
	}
}
