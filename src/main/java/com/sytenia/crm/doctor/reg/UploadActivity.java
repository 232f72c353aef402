/*
 * Loads the user's uploaded files once on create and fills seven image picker grids from the
 * response. loadFileList requests the list, and its callback passes the returned data to
 * showFiles. For each grid, showFiles parses the list under that grid's key, builds an upload
 * handler for the same key and attaches one delete handler shared by all grids. Which of the two
 * sections around the pickers is visible depends on CrmConfig.isCrmTypeThree.
 */
package com.sytenia.crm.doctor.reg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sytenia.comm.image.PickPhoneGridView;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.ImageHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * 上传图片
 */
public class UploadActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_upload_activity);
        setTitleText("上传图片");

        View doctorpic = findViewById(R.id.doctorpic);
        View yaoshi = findViewById(R.id.yaoshi);

        // Exactly one of the two views is visible: yaoshi in type three, doctorpic otherwise.
        if (CrmConfig.isCrmTypeThree()) {
            doctorpic.setVisibility(View.GONE);
            yaoshi.setVisibility(View.VISIBLE);
        } else {
            doctorpic.setVisibility(View.VISIBLE);
            yaoshi.setVisibility(View.GONE);
        }

        this.loadFileList();
    }

    /**
     * 用户文件列表
     */
    private void loadFileList() {
        Map<String, String> params = getApiParams();
        showLoading();
        // The callback ignores the success flag; it hides the loading indicator and passes
        // whatever data arrived to showFiles.
        request("../file/userFileList", params, (success, result, data) -> {
            hideLoading();
            this.showFiles(data);
        });
    }


    private void showFiles(JSONObject json) {
        PickPhoneGridView.DeleteListener deleteHandler = ImageHelper.createDeleteHandler(this);
        // Each key string is used both to read that grid's list from the response and to build its
        // upload handler, so both uses must change together. The imageFiles grid gets 1 where
        // every other grid gets 20 as the second setupPicker argument.
        ImageHelper.setupPicker((PickPhoneGridView) findViewById(R.id.imageFiles),
                1, ImageHelper.parseImageList(json, "imageFiles"), ImageHelper.createUploadHandler(this, "imageFiles"), deleteHandler);

        ImageHelper.setupPicker((PickPhoneGridView) findViewById(R.id.idcardFiles),
                20, ImageHelper.parseImageList(json, "idcardFiles"), ImageHelper.createUploadHandler(this, "idcardFiles"), deleteHandler);

        ImageHelper.setupPicker((PickPhoneGridView) findViewById(R.id.practiceFiles),
                20, ImageHelper.parseImageList(json, "practiceFiles"), ImageHelper.createUploadHandler(this, "practiceFiles"), deleteHandler);

        ImageHelper.setupPicker((PickPhoneGridView) findViewById(R.id.qualificationsFiles),
                20, ImageHelper.parseImageList(json, "qualificationsFiles"), ImageHelper.createUploadHandler(this, "qualificationsFiles"), deleteHandler);

        ImageHelper.setupPicker((PickPhoneGridView) findViewById(R.id.titleFiles),
                20, ImageHelper.parseImageList(json, "titleFiles"), ImageHelper.createUploadHandler(this, "titleFiles"), deleteHandler);

        ImageHelper.setupPicker((PickPhoneGridView) findViewById(R.id.recordFiles),
                20, ImageHelper.parseImageList(json, "recordFiles"), ImageHelper.createUploadHandler(this, "recordFiles"), deleteHandler);

        ImageHelper.setupPicker((PickPhoneGridView) findViewById(R.id.pharmacistPracticeFiles),
                20, ImageHelper.parseImageList(json, "pharmacistPracticeFiles"), ImageHelper.createUploadHandler(this, "pharmacistPracticeFiles"), deleteHandler);
    }
}
