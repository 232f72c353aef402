package com.sytenia.crm.doctor.prescription;

/**
 * <pre>
 *     desc   : 历史推荐 (medication recommended by a doctor who cannot prescribe); rows as in the
 *              prescription list, "查看" opens the recommendation in ScanExrActivity
 * </pre>
 */
public class RecommendPrescriptionListActivity extends PrescriptionListActivity {

    @Override
    protected void initViews() {
        setTitleText("历史推荐");
    }

    @Override
    public String getApiName() {
        return "recommendListNew";
    }
}
