/*
 * Doctor certification screen with three photo grids for practice, qualification and title
 * documents. On create it requests the user's existing files, and the callback fills each grid
 * with its earlier images and builds a PhotoPickButtonController over the grid wrappers and the
 * next button. Each grid has a sample image that opens full size, plus delete and upload handlers
 * tagged with the grid's file type. The next button posts "updateFiveByDoctorId" and, on success,
 * replaces this screen with FiveSuccessActivity. When the audit status is 4, the stored audit
 * remark is shown.
 */
package com.sytenia.crm.doctor.reg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.bean.PickPhoneGridViewWrapper;
import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.image.ImageInfo;
import com.sytenia.comm.image.PickPhoneGridView;
import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.PhotoPickButtonController;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.acce.ZoomImageViewActivity;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.ImageHelper;
import com.sytenia.service.LoginSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FiveActivity extends BaseActivity {

    private TextView nextButton;
    /**
     * Three entries, one for each grid that setupFileGrid adds, passed with the wrappers to
     * PhotoPickButtonController.
     */
    private int[] maxFileCounts = new int[]{1,1,1};

    /**
     * Filled by setupFileGrid in call order: practice, qualifications, title.
     */
    private List<PickPhoneGridViewWrapper> fileGridWrappers = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_five_activity);
        setTitleText("医生认证");
        loadFileList();
		// Status 4 shows the stored remark; any other status hides the remark view.
		if(4 == LoginSession.getAuditFiveStatus()){
			String auditRemark = LoginSession.getAuditRemarkFive();
			TextView auditRemarkTView = (TextView) findViewById(R.id.auditRemark);
			auditRemarkTView.setText(auditRemark);
			auditRemarkTView.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.auditRemark).setVisibility(View.GONE);
		}
		// The loadFileList callback passes nextButton to PhotoPickButtonController, so it relies
		// on this assignment having happened before the response arrives.
		nextButton = (TextView) findViewById(R.id.nextBtn);
		nextButton.setOnClickListener(v -> submitFiles());
	}

    private void loadFileList(){
        Map<String, String> paramsMap = getApiParams();
        showLoading();
        // The callback ignores ok and always builds the grids from data; the controller is created
        // only afterwards, when fileGridWrappers holds all three wrappers.
        request("../file/userFileList", paramsMap, (HttpClient.ObjectCallback) (ok, resp, data) -> {
            hideLoading();
            showUploadedFiles(data);
            new PhotoPickButtonController(maxFileCounts , nextButton, fileGridWrappers);
        });
    }

    /**
     * Each block pairs a sample thumbnail and its full-size URL with a grid, a limit of 4, the
     * images already stored under that JSON key, and the same key as the upload file type.
     */
    private void showUploadedFiles(JSONObject userInfo) {
        ImageView practiceFilesDemo = (ImageView) findViewById(R.id.practiceFilesDemo);
        String small = "http://static.example/images/net/zyz_s.png";
        String big = "http://static.example/images/net/zyz_l.png";
        PickPhoneGridView practiceFiles = (PickPhoneGridView) findViewById(R.id.practiceFiles);
        setupFileGrid(practiceFilesDemo, small, big, practiceFiles, 4,
                ImageHelper.parseImageList(userInfo, "practiceFiles"), "practiceFiles");

        ImageView qualificationsFilesDemo = (ImageView) findViewById(R.id.qualificationsFilesDemo);
        small = "http://static.example/images/net/zgz_s.png";
        big = "http://static.example/images/net/zgz_l.png";
        PickPhoneGridView qualificationsFiles = (PickPhoneGridView) findViewById(R.id.qualificationsFiles);
        setupFileGrid(qualificationsFilesDemo, small, big, qualificationsFiles, 4,
                ImageHelper.parseImageList(userInfo, "qualificationsFiles"), "qualificationsFiles");

        ImageView titleFilesDemo = (ImageView) findViewById(R.id.titleFilesDemo);
        small = "http://static.example/images/net/zcz_s.png";
        big = "http://static.example/images/net/zcz_l.png";
        PickPhoneGridView titleFiles = (PickPhoneGridView) findViewById(R.id.titleFiles);
        setupFileGrid(titleFilesDemo, small, big, titleFiles, 4,
                ImageHelper.parseImageList(userInfo, "titleFiles"), "titleFiles");
    }

    private void setupFileGrid(ImageView imgView, String url, String bigUrl, PickPhoneGridView gridView, int maxCount, List<ImageInfo> contents, String fileType){
        fileGridWrappers.add(new PickPhoneGridViewWrapper(gridView));

        // The sample image is made a square of one grid column's width so it lines up with the
        // grid cells.
        int mPicSize = gridView.computeColumnWidth(40);
        ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();

        layoutParams.width = mPicSize;
        layoutParams.height = mPicSize;

        // With maxCount 4 the grid is multi-select with a maximum of 4; with 1 or less, e.g. 0, it
        // becomes single mode and the maximum is clamped to 1.
        if (maxCount <= 1) {
            gridView.setSingleMode(true);
        } else {
            gridView.setSingleMode(false);
        }

        gridView.setMultiSelectMaxSize(maxCount > 1? maxCount:1);

        imgView.setLayoutParams(layoutParams);
        ImageLoader.loadImage(this, imgView, url);
        imgView.setOnClickListener(v -> ZoomImageViewActivity.show(FiveActivity.this, bigUrl));

        // The handlers are installed before updateDatas, so the delete and upload actions are in
        // place when the existing images are shown.
        gridView.setDeleteHandler(ImageHelper.createDeleteHandler(this));
        gridView.setUploadFile(ImageHelper.createUploadHandler(this , fileType));
        gridView.updateDatas(contents);
    }

    private void submitFiles(){

        showLoading();
        // Sends only the getApiParams map; no image data is attached here.
        request("updateFiveByDoctorId", getApiParams(), (HttpClient.ObjectCallback) (ok, msg, data) -> {
            hideLoading();
            if(ok){
                startActivity(new Intent(FiveActivity.this,FiveSuccessActivity.class));
                finish();
            } else {
                showMessage(msg, "上传失败");
            }
        });
    }

}
