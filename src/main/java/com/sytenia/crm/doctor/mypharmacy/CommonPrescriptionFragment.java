/*
 * First tab: lists the doctor's saved common prescriptions from getUserPrescription and lets rows
 * be swiped and deleted by id. Its top button starts PrescriptionAddAndEditActivity, and the list
 * is refreshed when that activity returns RESULT_OK.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.wedgit.SwipeView;
import com.sytenia.crm.doctor.R;

import java.util.Map;

import org.json.JSONObject;

public class CommonPrescriptionFragment extends BasePrescriptionFragment {

    /**
     * Request code matched in onActivityResult; any other code or result falls through to the base
     * handling.
     */
    private static int requestCode = 0x70;

    @Override
    protected int getLayoutId() {
        return R.layout.mypharmacy_common_fragment;
    }

    @Override
    public int getDividerDrawableId() {
        return R.color.transparency;
    }

    @Override
    public void initViews(View view) {
        Button btn_new_prescription = (Button) view.findViewById(R.id.btn_new_prescription);
        btn_new_prescription.setText(isElectronicPrescription() ? "+新建常用处方" : "+新建常用推荐");
        btn_new_prescription.setOnClickListener(v -> openAddPrescription());
    }

    @Override
    public String getUrl() {
        return "getUserPrescription";
    }

    private void openAddPrescription() {
        Intent intent = new Intent(getActivity(), PrescriptionAddAndEditActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CommonPrescriptionFragment.requestCode && resultCode == Activity.RESULT_OK) {
            //如果添加成功，刷新界面
            refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void updateActionViews(LinearLayout ll_add, TextView btn_add, SwipeView swipeView, JSONObject data) {
        //这些都允许滑动
        swipeView.setEnabled(true);

        // In mode 1 the use button and its divider are hidden. In any other mode they are shown,
        // and the label follows the prescription kind.
        if (getType() == 1) {
            swipeView.findViewById(R.id.line).setVisibility(View.GONE);
            ll_add.setVisibility(View.GONE);
        } else {
            btn_add.setText(isElectronicPrescription() ? "使用该处方" : "使用该推荐");
            ll_add.setVisibility(View.VISIBLE);
            swipeView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddClick(JSONObject data) {
        // Opens the editor through the base class with position 0.
        openEditor(data);
    }

    @Override
    public void onItemClick(JSONObject data) {
        // Detail is opened with flag 1 for this tab; the history tab uses 3.
        openDetail(data, 1);
    }

    @Override
    public void onDeleteClick(int id) {
        // Removes the row by id through removeByCommonPrescriptionId. On success the list
        // refreshes; on failure the server body or a fallback text is shown. The loading dialog
        // closes either way.
        showLoadingDialog();
        Map<String, String> params = getLoginParams();
        params.put("id", String.valueOf(id));
        /*用户常用处方 */
        request("removeByCommonPrescriptionId", params, (state, body, result) -> {
            if (state) {//移除成功
                refresh();
            } else {
                showMessage(body, "删除失败");
            }
            hideLoadingDialog();
        });
    }

    @Override
    public void onHeaderViewCreated(View headerView) {
        TextView empty_text = (TextView) headerView.findViewById(R.id.empty_text);
        empty_text.setText("暂无常用处方，赶紧去设置吧");
    }
}
