package com.sytenia.crm.doctor.prescription;

/**
 * <pre>
 *     desc   : 审核用药列表 (recommended medication sent for review); rows as in the history of
 *              recommendations
 * </pre>
 */
public class RecommendListActivity extends RecommendPrescriptionListActivity {

    @Override
    protected void initViews() {
        setTitleText("审核用药列表");
    }

    @Override
    public String getApiName() {
        return "reviewRecommendListNew";
    }
}
