/*
 * Form for editing one drug line's dosage: quantity, frequency and amount per dose, usage, and
 * days. It starts either with a product under the data extra, whose dosage defaults then come from
 * the server, or with an existing drug line under the prescription extra, whose values are used as
 * given. Both paths load the product's option lists from getProductUcSetByProductId before the
 * form is shown. The days field is recomputed whenever quantity or dosage changes. submit
 * validates the form and returns the line as a JSON string in the drug extra.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.view.DrugChoice;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

public class ModifierDrugActivity extends BaseActivity {

    /**
     * These pickers are assigned only in showProductInfo, which runs after the config request
     * succeeds.
     */
    private DrugChoice quantityChoice;
    private DrugChoice dosageChoice;
    private DrugChoice usageChoice;
    private DrugChoice durationChoice;
    /*处方信息*/
    private String productName;
    private String norms;
    private int quantity;
    private String productUnit;
    private int dosageType;
    private String dosageTypeName;
    private double dosageNumber;
    private String dosageUnit;
    private String usageTypeName;
    private double duration;
    private int skuId;
    private int itemId;
    /*是否由商品数据进入，用量信息需从接口获取*/
    private boolean fromData = false;

    /**
     * Copied from itemId in onCreate and used only as the product key of the config request.
     */
    private int productId;
    private String drugCode;
    private int skuStock = -1;/*不为负数时有效*/

    /*规格的系数*/
    private double dosageSpecNumber;
    /*状态是否是上架中*/
    private boolean statusUp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypharmacy_modifier_drug_activity);

        setTitleText("用法用量");
        // The data extra takes priority, and prescription is read only when data is absent. If
        // neither is present, every field keeps its default, including skuStock -1 and statusUp
        // false.
        JSONObject mineData = getJsonExtra("data");
        if (mineData != null) {
            productName = JsonUtil.getString(mineData, "productName");
            norms = JsonUtil.getString(mineData, "norms");
            productUnit = JsonUtil.getString(mineData, "unit");

            skuId = JsonUtil.getInt(mineData, "skuId");
            itemId = JsonUtil.getInt(mineData, "id");
            drugCode = JsonUtil.getString(mineData, "approvalNum");
            // This path reads skuStock with getInt, while the prescription path uses getIntOr with
            // -1 as the fallback for a missing key.
            skuStock = JsonUtil.getInt(mineData, "skuStock");
            statusUp = JsonUtil.getBoolean(mineData, "statusUp");
            // Marks that quantity, dosage, usage and days still have to be filled from the config
            // response.
            fromData = true;
        } else {
            JSONObject prescription = getJsonExtra("prescription");
            if (prescription != null) {
                productName = JsonUtil.getString(prescription, "name");
                norms = JsonUtil.getString(prescription, "specification");
                quantity = JsonUtil.getInt(prescription, "amount");
                productUnit = JsonUtil.getString(prescription, "productUnit");
                dosageType = JsonUtil.getInt(prescription, "frequency");
                dosageTypeName = JsonUtil.getString(prescription, "instructions");
                dosageNumber = JsonUtil.getDouble(prescription, "number");
                dosageUnit = JsonUtil.getString(prescription, "unit");
                usageTypeName = JsonUtil.getString(prescription, "usage");
                duration = JsonUtil.getDouble(prescription, "days");
                skuId = JsonUtil.getInt(prescription, "skuId");
                itemId = JsonUtil.getInt(prescription, "itemId");
                drugCode = JsonUtil.getString(prescription, "drugCode");
                skuStock = JsonUtil.getIntOr(prescription, "skuStock", -1);
                statusUp = JsonUtil.getBoolean(prescription, "statusUp");
            }
        }

        productId = itemId;

        loadProductConfig();

        findViewById(R.id.save).setOnClickListener(v -> {
            submit();
        });
    }

    private void loadProductConfig() {
        View root = findViewById(R.id.root);
        Map<String, String> params = getApiParams();
        params.put("productId", String.valueOf(productId));

        // The root view is made visible only after a successful load; on failure only the message
        // is shown.
        showLoading();

        request("getProductUcSetByProductId", params, (state, body, result) -> {
            hideLoading();
            if (state) {
                showProductInfo(result);
                root.setVisibility(View.VISIBLE);
            } else {
                showMessage(body, "加载失败");
            }
        });

    }

    private void showProductInfo(JSONObject data) {

        // Only the data path takes quantity, dosage, usage and duration from the server; the
        // prescription path keeps the values read in onCreate.
        if (fromData) {
            quantity = JsonUtil.getInt(data, "quantity");
            dosageType = JsonUtil.getInt(data, "dosageType");
            dosageTypeName = JsonUtil.getString(data, "dosageTypeName");
            dosageNumber = JsonUtil.getDouble(data, "dosageNumber");
            dosageUnit = JsonUtil.getString(data, "dosageUnit");
            usageTypeName = JsonUtil.getString(data, "usageTypeName");
            duration = JsonUtil.getDouble(data, "duration");
        }
        TextView productName_ = ((TextView) findViewById(R.id.productName));
        productName_.setText(productName);
        TextView norms_ = ((TextView) findViewById(R.id.norms));
        norms_.setText(norms);


        /*skuStock===>  >0，有库存  =0，暂时无货  <0，隐藏；已下架时提示下架*/
        TextView kucun = (TextView) findViewById(R.id.kucun);

        // Stock badge rules. Negative stock hides the badge. Otherwise an off-shelf product shows
        // the off-shelf text whatever the stock, a positive stock shows the count in green, and
        // zero shows the out-of-stock text in orange.
        if (skuStock < 0) {
            kucun.setVisibility(View.GONE);
        } else {
            if (statusUp) {
                if (skuStock > 0) {
                    kucun.setText("库存：" + skuStock);
                    kucun.setTextColor(Color.parseColor("#55AF45"));
                    kucun.setBackgroundResource(R.drawable.mypharmacy_stock_green_shape);
                } else {
                    kucun.setText("该药品无货");
                    kucun.setTextColor(Color.parseColor("#FF9600"));
                    kucun.setBackgroundResource(R.drawable.mypharmacy_stock_green_orange_shape);
                }
            } else {
                kucun.setText("该药品已下架");
                kucun.setTextColor(Color.parseColor("#FF9600"));
                kucun.setBackgroundResource(R.drawable.mypharmacy_stock_green_orange_shape);
            }
            kucun.setVisibility(View.VISIBLE);
        }

        // skuStock is handed to the quantity picker, and changes to quantity or dosage both
        // recompute the days.
        quantityChoice = (DrugChoice) findViewById(R.id.ypsl);
        //"quantityUnit":"盒"
        quantityChoice.setNumberItem("药品数量", quantity, skuStock, JsonUtil.getString(data, "quantityUnit"), () -> {
            updateDuration();
        });

        dosageChoice = (DrugChoice) findViewById(R.id.ypyl);
        dosageChoice.setDualItem("药品用量", JsonUtil.getObjectList(data, "dosageTypeNameList")//dosageTypeNameList
                , dosageType
                , dosageTypeName
                , dosageNumber
                , null
                , -1
                , dosageUnit
                , () -> {
                    updateDuration();
                });

        usageChoice = (DrugChoice) findViewById(R.id.ypyf);
        usageChoice.setSelectItem("药品用法", JsonUtil.getObjectList(data, "usageTypeNameList")//usageTypeNameList
                , -1
                , usageTypeName
        );

        durationChoice = (DrugChoice) findViewById(R.id.ypts);
        durationChoice.setDecimalItem("服药天数", duration
                , JsonUtil.getString(data, "durationUnit")
        );

        dosageSpecNumber = JsonUtil.getDouble(data, "dosageSpecNumber");

        // A zero or negative factor becomes 1, so updateDuration never multiplies the quantity by
        // zero.
        if (dosageSpecNumber <= 0) dosageSpecNumber = 1;
    }

    /*天数=（药品数量*规格系数）/（用法用量*药品用量），不足一天按一天算，其余向下取整*/
    private void updateDuration() {
        // Days are quantity × dosageSpecNumber / (dose amount × factor1), with a non-positive dose
        // or factor treated as 1, so the divisor is always positive. For example, quantity 3, spec
        // factor 20, dose 2 and factor1 3 give 60 / 6 = 10 days. Quantity 1, spec 1, dose 2 and
        // factor1 1 give 0.5, which becomes 1.
        double quantityIntNum = quantityChoice.getIntNum();
        double dosageDoubleNumTmp = dosageChoice.getDoubleNum();
        double dosageDoubleNum = dosageDoubleNumTmp <= 0 ? 1 : dosageDoubleNumTmp;

        double factor1 = dosageChoice.getFactor1();
        double dosageNumFactor = factor1 <= 0 ? 1 : factor1;

        double dosageSpecNumberTmp = quantityIntNum * dosageSpecNumber;
        double dosageNum = dosageDoubleNum * dosageNumFactor;
        double duration = dosageSpecNumberTmp / dosageNum;

        /*duration保留2位小数*/
        double durationTmp = new BigDecimal(duration).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        double durationFinal = durationTmp > 0 && durationTmp < 1 ? 1 : Math.floor(durationTmp);

        durationChoice.setNum(durationFinal);
    }

    /**
     * Checks run in order and stop at the first failure with a message. The order is name,
     * specification, quantity above 0, quantity within stock, unit, on-shelf status, frequency,
     * dose amount, dose unit, usage and days. The stock check applies only when skuStock ≥ 0: with
     * skuStock 5, quantity 6 is refused, while skuStock -1 sets no upper limit.
     */
    private void submit() {
        if (StringUtils.isEmpty(productName)) {
            showMessage("没有药品名字");
            return;
        }
        if (StringUtils.isEmpty(norms)) {
            showMessage("没有药品名字");
            return;
        }

        int quantityIntNum = quantityChoice.getIntNum();
        if (quantityIntNum <= 0) {
            showMessage("请选择药品数量");
            return;
        }

        if (skuStock >= 0 && quantityIntNum > skuStock) {
            showMessage("药品数量不能大于库存");
            return;
        }

        if (StringUtils.isEmpty(productUnit)) {
            showMessage("没有药品数量单位");
            return;
        }

        if (!statusUp) {
            showMessage("该药品已下架");
            return;
        }

        int dosageTypeIntNum = dosageChoice.getKey1();

        String dosageTypeValue = dosageChoice.getValue1();
        if (StringUtils.isEmpty(dosageTypeValue)) {
            showMessage("请选择药品用量频次");
            return;
        }
        double dosageDoubleNum = dosageChoice.getDoubleNum();
        if (dosageDoubleNum <= 0) {
            showMessage("请选择药品用量数量");
            return;
        }

        String dosageDoubleNumValue = dosageChoice.getValue2();
        if (StringUtils.isEmpty(dosageDoubleNumValue)) {
            showMessage("请选择药品用量规格");
            return;
        }
        String usageValue = usageChoice.getValue1();
        if (StringUtils.isEmpty(usageValue)) {
            showMessage("请选择药品用法");
            return;
        }
        double duration = durationChoice.getDoubleNum();
        if (duration <= 0) {
            showMessage("请选择药品天数");
            return;
        }

        // Days follow the same rule as updateDuration, so an entered 0.5 is sent as 1 and 2.7 as
        // 2.
        duration = duration > 0 && duration < 1 ? 1 : Math.floor(duration);

        // The keys written here match those read from the prescription extra in onCreate, so a
        // returned line can be passed back in unchanged for a later edit.
        JSONObject data = new JSONObject();
        JsonUtil.putString(data, "name", productName);
        JsonUtil.putString(data, "specification", norms);
        JsonUtil.putInt(data, "amount", quantityIntNum);
        JsonUtil.putString(data, "productUnit", productUnit);
        JsonUtil.putInt(data, "frequency", dosageTypeIntNum);
        JsonUtil.putString(data, "instructions", dosageTypeValue);
        JsonUtil.putDouble(data, "number", dosageDoubleNum);
        JsonUtil.putString(data, "unit", dosageDoubleNumValue);
        JsonUtil.putString(data, "usage", usageValue);
        JsonUtil.putDouble(data, "days", duration);
        JsonUtil.putInt(data, "skuId", skuId);
        JsonUtil.putInt(data, "itemId", itemId);
        JsonUtil.putString(data, "drugCode", drugCode);
        JsonUtil.putInt(data, "skuStock", skuStock);
        JsonUtil.putBoolean(data, "statusUp", statusUp);

        Intent intent = new Intent();
        // The JSON travels as a string, so the caller has to parse the drug extra.
        intent.putExtra("drug", String.valueOf(data));
        setResult(RESULT_OK, intent);
        finish();
    }
}
