/*
 * Third tab: lists past prescriptions or recommendations, picking the endpoint by
 * isElectronicPrescription, with swiping turned off. In mode 1 its use button adds the row to the
 * common list; in other modes it opens the editor at position 3. Detail also opens with flag 3.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.wedgit.SwipeView;
import com.sytenia.crm.doctor.R;

import org.json.JSONObject;

public class HistoryPrescriptionFragment extends BasePrescriptionFragment {

    @Override
    public String getUrl() {
        return isElectronicPrescription() ? "historicalPrescription" : "historyRecommendList";
    }

    @Override
    public int getDividerDrawableId() {
        return R.color.transparency;
    }

    @Override
    public void updateActionViews(LinearLayout ll_add, TextView btn_add, SwipeView swipeView, JSONObject data) {
        //这些都不允许滑动
        swipeView.setEnabled(false);

        // The divider stays hidden in both modes; only the add area changes.
        if (getType() == 1) {
            ll_add.setVisibility(View.GONE);
            swipeView.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            ll_add.setVisibility(View.VISIBLE);
            swipeView.findViewById(R.id.line).setVisibility(View.GONE);
            btn_add.setText(isElectronicPrescription() ? "使用该处方" : "使用该推荐");
        }
    }

    @Override
    public void onHeaderViewCreated(View headerView) {
        TextView empty_text = (TextView) headerView.findViewById(R.id.empty_text);
        empty_text.setText("您还没有给患者推荐过药品！");
    }

    @Override
    public void onAddClick(JSONObject data) {
        // Mode 1 goes through addToCommon, which skips rows whose doctorAddFlag is already 1.
        if (getType() == 1) {
            addToCommon(data);
        } else {
            openPrescription(data, 3);
        }
    }

    @Override
    public void onItemClick(JSONObject data) {
        openDetail(data, 3);
    }
}
