/*
 * Hosts three tabs (common list, department library and history), each created with the mode read
 * from the type extra. In mode 2 with a positive inquiringId, it asks isHasPrescription whether a
 * prescription may be issued. openEditor opens ErxActivity only after that check has passed;
 * otherwise it shows checkPrescriptionMessage. openEditor and openDetail both use request code
 * 5021, and an OK result from either is passed on to this screen's caller before the screen
 * finishes. The current tab is refreshed on page change and on every resume after the first.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseViewPagerActivity;
import com.sytenia.crm.doctor.prescription.ErxActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的药房
 */
public class MyPharmacyActivity extends BaseViewPagerActivity {
    /**
     * Mode from the type extra, 2 when absent. Only mode 2 shows the new button and runs the
     * prescription check.
     */
    private int type = 2;
    // 问诊单id
    private int inquiringId;
    //开方检查
    public boolean checkPassed = false;
    /**
     * checkPassed stays false until isHasPrescription succeeds, so openEditor refuses in other
     * modes or before the reply arrives. This text is the default refusal and is replaced by a
     * non-empty server body when the check fails.
     */
    public String checkPrescriptionMessage = "一个问诊单只能开具一个" + (isElectronicPrescription() ? "处方" : "推荐");
    /**
     * Skips the refresh on the first onResume, the one that follows creation.
     */
    private boolean firstResume = true;

    @Override
    public String getTitleText() {
        return "我的药房";
    }

    @Override
    public void initViews() {
        type = getIntExtra("type", 2);
        inquiringId = getIntExtra("inquiringId");
        if (type == 2 && inquiringId > 0) {
            checkHasPrescription();
        }

        selectDefaultTab();
        setupNewButton();

    }

    private void setupNewButton() {
        Button btn_new_chufang = (Button) findViewById(R.id.btn_new_chufang);
        btn_new_chufang.setText(isElectronicPrescription() ? "新开方" : "推荐药品");
        if (type == 2) {
            btn_new_chufang.setOnClickListener(v -> openEditor(null, 0));
            btn_new_chufang.setVisibility(View.VISIBLE);
        } else {
            btn_new_chufang.setVisibility(View.GONE);
        }
    }

    @Override
    public String[] getTabTitles() {
        return isElectronicPrescription()
                ? new String[]{"我的常用处方", "科室处方库", "历史处方"}
                : new String[]{"我的常用推荐", "科室推荐库", "历史推荐"};
    }

    /*没有常用处方时，切到第二个Tab并刷新*/
    private void selectDefaultTab() {
        request("getUserPrescriptionCount", getApiParams(), (HttpClient.StringCallback) (state, body, result) -> {
            // An empty result or a digits-only count of 0 switches to the second tab and refreshes
            // it. The isDigitsOnly test keeps parseInt away from other text, which leaves the
            // first tab selected. For example, "0" and "" switch tabs, while "4" stays.
            if (TextUtils.isEmpty(result) || (TextUtils.isDigitsOnly(result) && Integer.parseInt(result) == 0)) {
                runOnUiThread(() -> viewPager.setCurrentItem(1));
                onPageChanged(1);
            }
        });
    }


    public void selectFirstTab() {
        viewPager.setCurrentItem(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pharmacy_view_pager_activity;
    }

    @Override
    public List<Fragment> getFragments() {
        // The order here fixes tab positions 0, 1 and 2, matching getTabTitles and the index used
        // by selectDefaultTab.
        List<Fragment> lists = new ArrayList<>();
        /*我的常用处方*/
        CommonPrescriptionFragment commonPrescriptionFragment = new CommonPrescriptionFragment();
        commonPrescriptionFragment.setType(type);
        lists.add(commonPrescriptionFragment);
        /*科室处方库*/
        RecommendPrescriptionFragment recommendPrescriptionFragment = new RecommendPrescriptionFragment();
        recommendPrescriptionFragment.setType(type);
        lists.add(recommendPrescriptionFragment);
        /*历史处方*/
        HistoryPrescriptionFragment historyPrescriptionFragment = new HistoryPrescriptionFragment();
        historyPrescriptionFragment.setType(type);
        lists.add(historyPrescriptionFragment);
        return lists;
    }

    @Override
    public boolean isNoScroll() {
        return true;
    }

    public void openEditor(JSONObject prescription, int position) {
        if (checkPassed) {//开处方检查
            int prescriptionId = JsonUtil.getInt(prescription, "id");
            Intent intent = new Intent(this, ErxActivity.class);
            intent.putExtra("id", inquiringId);
            intent.putExtra("prescriptionId", prescriptionId);

            //"xkf"新开方         "lb"列表
            if (prescription == null) {
                // A null prescription starts a new one; otherwise the row JSON is sent as a
                // string, with its position as flag.
                intent.putExtra("type", "xkf");
                intent.putExtra("newGenerate", true);
            } else {
                intent.putExtra("type", "lb");
                intent.putExtra("flag", position);
                intent.putExtra("jsondata", String.valueOf(prescription));
            }

            startActivityForResult(intent, 5021);
        } else {
            showMessage(checkPrescriptionMessage);
        }
    }

    public void openDetail(JSONObject data, int flag) {
        Intent intent = new Intent(this, PrescriptionDetailActivity.class);
        intent.putExtra("id", JsonUtil.getInt(data, "id"));
        intent.putExtra("type", type);
        intent.putExtra("flag", flag);
        // Mode 1 sends doctorAddFlag only for flag 2. Other modes send the inquiry id and the
        // check result, plus the refusal text when the check failed.
        if (type == 1) {
            if (flag == 2) {
                int doctorAddFlag = JsonUtil.getInt(data, "doctorAddFlag");
                intent.putExtra("doctorAddFlag", doctorAddFlag);
            }
        } else {
            intent.putExtra("inquiringId", inquiringId);
            intent.putExtra("checkPrescriptionResult", checkPassed);
            if (!checkPassed) {//开处方检查
                intent.putExtra("checkPrescriptionMessage", checkPrescriptionMessage);
            }
        }
        startActivityForResult(intent, 5021);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from either child ends this screen and forwards the child's data to the
        // caller.
        if (requestCode == 5021 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkHasPrescription() {
        Map<String, String> params = getApiParams();
        // inquiringId is sent only when positive; initViews already calls this method only in that
        // case.
        if (inquiringId > 0) {
            params.put("chargesListId", String.valueOf(inquiringId));
        }
        request("isHasPrescription", params, (HttpClient.StringCallback) (state, body, result) -> {
            if (state) {
                checkPassed = true;
            } else {
                if (!StringUtils.isEmpty(body)) {
                    checkPrescriptionMessage = body;
                }
                checkPassed = false;
            }
        });
    }

    @Override
    public void onPageChanged(int position) {
        refreshCurrentFragment();
    }

    private void refreshCurrentFragment() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BasePrescriptionFragment) {
            ((BasePrescriptionFragment) fragment).refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            // 返回页面时刷新
            refreshCurrentFragment();
        }
    }


}
