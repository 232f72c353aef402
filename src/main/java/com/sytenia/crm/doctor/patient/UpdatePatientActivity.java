/*
 * Shows a patient's stored details in an editable form and sends the edited values back through
 * the "updatePatientByIdNew" request. onCreate fills the form from a JSON string passed as the
 * "patient" extra and keeps the "id" and "patientId" extras for the save. Tapping the area row
 * opens AddressManagerActivity with request code 402. onActivityResult keeps the returned Intent
 * in addressResult and shows its province, city and county names. save reads every field, adds
 * area ids and names only when a new area was picked, and closes the screen once the server
 * accepts the update.
 */
package com.sytenia.crm.doctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

import org.json.JSONObject;

public class UpdatePatientActivity extends BaseActivity {

    /**
     * Holds the Intent from the last successful area pick and stays null until one arrives. save
     * checks it to decide whether to send area fields, so an area that was only shown from the
     * "patient" extra is never sent back.
     */
    private Intent addressResult;
    private int recordId;
    private int patientId;
    //所在地区
    private TextView areaText;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_update_activity);
        setTitleBarWithAction("患者信息", true, "保存", v -> save());

        areaText = (TextView) findViewById(R.id.area_tv);
        // Any exception while reading extras or parsing the JSON is swallowed. The form is then
        // left partly or wholly empty, with no message to the user.
        try {
            String patientString = getStringExtra("patient");
            // Both ids are read before the null check, so they are set even when no "patient"
            // extra was passed.
            recordId = getIntExtra("id");
            patientId = getIntExtra("patientId");
            if (patientString != null) {
                JSONObject patient = JsonUtil.parseObject(patientString);
                final String PATIENT_NAME = JsonUtil.getString(patient, "name");
                final int PATIENT_GENDER = JsonUtil.getInt(patient, "sex");
                // Only a sex value of 1 checks the man button. Any other value, such as 2 or 0,
                // checks the woman button.
                setGender(PATIENT_GENDER);
                final String PROVINCENAME = JsonUtil.getString(patient,"provinceName");
                final String CITYNAME = JsonUtil.getString(patient,"cityName");
                final String COUNTYNAME = JsonUtil.getString(patient,"countyName");
                final String ID_CARD = JsonUtil.getString(patient, "identityCard");
                final String REMARK = JsonUtil.getString(patient, "remarks");

                final int PATIENT_USER_AGE = JsonUtil.getInt(patient, "age");
                final String PATIENT_USER_PHONE = JsonUtil.getString(patient, "patientMobile");

                    ((EditText) findViewById(R.id.name)).setText(PATIENT_NAME);
                    ((EditText) findViewById(R.id.age)).setText(String.valueOf(PATIENT_USER_AGE));
                    ((EditText) findViewById(R.id.patientMobile)).setText(PATIENT_USER_PHONE);
                    // The three names are joined with no separator. For example, the names "A",
                    // "B" and "C" show as "ABC".
                    String location=PROVINCENAME+ CITYNAME + COUNTYNAME;
                    areaText.setText(location);
                    ((EditText)findViewById(R.id.identityCard)).setText(ID_CARD);
                    ((EditText)findViewById(R.id.remark)).setText(REMARK);
            }
        } catch (Exception ex) {
            // do nothing
        }

        // The request code 402 must match the one tested in onActivityResult, or the picked area
        // is never shown or saved.
        findViewById(R.id.area_ll).setOnClickListener(v ->  startActivityForResult(new Intent(UpdatePatientActivity
                .this, AddressManagerActivity.class), 402));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, or a cancelled picker, keeps the previously picked area.
        if(requestCode == 402 && resultCode == RESULT_OK){
            addressResult = data;
            showPickedArea();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Strips leading and trailing blanks, so "  Li " is sent as "Li".
     */
    private String getInputText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Returns "2" only when the woman button is checked and "1" otherwise. This matches setGender,
     * where 1 means the man button.
     */
    private String getGender() {
        return ((RadioButton) findViewById(R.id.btnWoman)).isChecked() ? "2" : "1";
    }

    private void setGender(int gender) {
        if (gender == 1) {
            ((RadioButton) findViewById(R.id.btnMan)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.btnWoman)).setChecked(true);
        }
    }

    private void showPickedArea() {
        if (addressResult != null) {

            // Empty or missing parts are skipped. For example, a pick with only a province "A" and
            // a city "B" shows "AB".
            StringBuilder addr = new StringBuilder();
            final String provincename = addressResult.getStringExtra("provinceName");
            if (!StringUtils.isEmpty(provincename)) {
                addr.append(provincename);
            }
            final String cityname = addressResult.getStringExtra("cityName");
            if (!StringUtils.isEmpty(cityname)) {
                addr.append(cityname);
            }
            final String countyName = addressResult.getStringExtra("countyName");
            if (!StringUtils.isEmpty(countyName)) {
                addr.append(countyName);
            }
            areaText.setText(addr.toString());
            }
    }

    private void save() {
        // The spinner shown here is hidden in the callback on both outcomes.
        showLoading();
        Map<String, String> params = getApiParams();
        params.put("name", getInputText((EditText) findViewById(R.id.name)));
        params.put("sex", getGender());
        params.put("age", getInputText((EditText) findViewById(R.id.age)));
        params.put("patientMobile", getInputText((EditText) findViewById(R.id.patientMobile)));
        params.put("identityCard", getInputText((EditText)findViewById(R.id.identityCard)));
        // Area fields go out only after a successful pick. Any id extra missing from the result is
        // sent as "0".
        if(addressResult!=null) {

            params.put("provinceId", String.valueOf(addressResult.getIntExtra("provinceId",
                    0)));
           params.put("provinceName", addressResult.getStringExtra("provinceName"));

            params.put("cityId", String.valueOf(addressResult.getIntExtra("cityId",
                    0)));
            params.put("cityName", addressResult.getStringExtra("cityName"));

            params.put("countyId", String.valueOf(addressResult.getIntExtra("countyId",
                    0)));
            params.put("countyName", addressResult.getStringExtra("countyName"));

        }
        params.put("id", String.valueOf(recordId));
        params.put("patientId", String.valueOf(patientId));

        params.put("remarks", getInputText((EditText)findViewById(R.id.remark)));

        // On success the screen closes without setting a result. On failure the server message and
        // "保存失败" go to showMessage, and the form stays open for another try.
        request("updatePatientByIdNew", params, (isOk, msg, obj) -> {
            hideLoading();
            if (isOk) {
                finish();
            } else {
                showMessage(msg, "保存失败");
            }
        });
    }
}
