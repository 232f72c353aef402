/*
 * Logs in with a phone number and an SMS code. The code link sends a code for a valid number, and
 * only on success starts a 90-second countdown that keeps the link disabled. The login button is
 * enabled by edits to the code field while the phone is valid, and login also requires the
 * agreement box to be checked. A successful login stores user info and the CRM type, opens the
 * info or main screen based on editUserInfo, logs into IM with the returned account, and finishes.
 */
package com.sytenia.crm.doctor.landing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.MainActivity;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.acce.WebActivity;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.crm.doctor.reg.InfoActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.CrmPrefs;
import com.netease.nim.NimUtil;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEditText;
    private EditText codeEditText;
    private Button clearButton;
    private Button loginButton;
    private TextView getCodeText;
    private CheckBox agreeCheckBox;
    /**
     * Created once by getCountDownTimer and reused for later sends. It is cancelled in onDestroy
     * so ticks stop touching views after the screen is gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds this activity for the timer's anonymous class, which needs it for color lookups.
     */
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_login_activity);
        this.context = this;
        clearButton = (Button) findViewById(R.id.clearBtn);
        clearButton.setOnClickListener(this);
        phoneEditText = (EditText) findViewById(R.id.regPhone);
        codeEditText = (EditText) findViewById(R.id.regCode);
        getCodeText = (TextView) findViewById(R.id.regGetPhone);
        loginButton = (Button) findViewById(R.id.loginBtn);
        agreeCheckBox = (CheckBox) findViewById(R.id.zcxy_radio);

        // The clear button shows only while the phone field has any text. Its click empties the
        // field.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        codeEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The login button's state is recomputed only when the code text changes. It needs a
            // non-empty code and a trimmed phone that passes isPhoneNumber.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 &&
                        StringUtils.isPhoneNumber(getTrimmedText(phoneEditText))) {
                    setButtonEnabled(true, loginButton);
                } else {
                    setButtonEnabled(false, loginButton);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });
        getCodeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Starts disabled, so the first code edit with a valid phone is what turns it green and
        // clickable.
        setButtonEnabled(false, loginButton);
        findViewById(R.id.zcxy).setOnClickListener(v -> {
            WebActivity.openUrl(this, "注册协议", "//sale.shop.example/m/1326/index.html");
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clearBtn:
                phoneEditText.setText("");
                break;
            case R.id.regGetPhone:
                if (StringUtils.isPhoneNumber(getTrimmedText(phoneEditText))) {
                    sendCode(getTrimmedText(phoneEditText));
                } else {
                    showMessage("请输入正确的手机号码！");
                }
                break;
            case R.id.loginBtn:
                // The agreement check comes first. If it is unchecked, the message is "请" followed
                // by the agreement label's own text, and the phone is not validated.
                if (agreeCheckBox.isChecked()) {
                    if (validatePhone()) {
                        login(getTrimmedText(phoneEditText), getTrimmedText(codeEditText));
                    }
                } else {
                    TextView txt = (TextView) findViewById(R.id.zcxy_text);
                    showMessage("请" + txt.getText());
                }
                break;
        }

    }

    /**
     * Clickable, enabled and the background all move together, so a grey button never accepts
     * taps.
     */
    private void setButtonEnabled(boolean enabled, Button button) {
        button.setClickable(enabled);
        button.setEnabled(enabled);
        button.setBackgroundResource(enabled ? R.drawable.login_button_green_shape : R.drawable.login_button_grey_shape);
    }

    /**
     * Runs the phone check on the untrimmed text and returns true only when the field is non-blank
     * and a valid number. Otherwise it shows the matching message and returns false.
     */
    private boolean validatePhone() {
        boolean passed = false;
        String phone = phoneEditText.getText().toString();
        if ((phone.trim().length() == 0)) {
            showMessage("手机号不能为空！");
        } else if (!StringUtils.isPhoneNumber(phone)) {
            showMessage("手机号不正确！");
        } else {
            passed = true;
        }
        return (passed);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Disables and greys the link until the timer's onFinish restores the text, the green color
     * and the enabled state.
     */
    private void startCountDown() {
        getCodeText.setEnabled(false);
        getCodeText.setTextColor(DeviceUtil.getColorById(this, R.color.gray));
        getCountDownTimer().start();
    }

    private CountDownTimer getCountDownTimer() {
        if (this.countDownTimer == null) {
            // The timer runs 90000 ms with 1000 ms ticks. Each tick shows the whole seconds left
            // in red, followed by the suffix; for example, 45300 ms left shows "45".
            this.countDownTimer = new CountDownTimer(90000L, 1000L) {
                public void onTick(long millisUntilFinished) {
                    SpannableString ss = new SpannableString(millisUntilFinished / 1000L + "");
                    ss.setSpan(new ForegroundColorSpan(DeviceUtil.getColorById(context, R.color.red)), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    getCodeText.setText(ss);
                    getCodeText.append("秒后重新发送");
                }

                public void onFinish() {
                    getCodeText.setEnabled(true);
                    getCodeText.setText("获取验证码");
                    getCodeText.setTextColor(DeviceUtil.getColorStateList(context, R.color.green));
                }
            };
        }
        return this.countDownTimer;
    }

    /**
     * The link is disabled before the request so repeated taps cannot resend while it is pending.
     * Focus moves to the code field so the user can type the code.
     */
    private void sendCode(String phone) {
        getCodeText.setEnabled(false);
        codeEditText.requestFocus();
        Map params = getApiParams();
        params.put("phone", phone);
        request("phoneCode", params, (HttpClient.StringCallback) (success, msg, data) -> {
            // Only success starts the countdown; on failure the link is re-enabled right away.
            if (success) {
                startCountDown();
                showMessage("验证码已发送");
            } else {
                getCodeText.setEnabled(true);
                showMessage(msg, "验证码发送失败");
            }
        });
    }

    private void login(String phone, String code) {
        showLoading();
        Map params = getApiParams();
        params.put("phone", phone);
        params.put("code", code);
        // The app version code, the push token as deviceId, and a fixed terminal value go along
        // with the credentials.
        params.put("version", String.valueOf(DeviceUtil.getVersionCode(this)));
        params.put("deviceId", DeviceUtil.getPushToken(this));
        params.put("terminal", String.valueOf(3));
        requestObject("login", params, (HttpClient.ObjectCallback) (success, msg, data) -> {
            // Loading is hidden on both paths.
            if (success) {
                hideLoading();
                JSONObject userInfo = JsonUtil.getObject(data, "userInfo");
                // The user info object is stored as its JSON text under the logged-in key.
                CrmPrefs.saveString(this, "LOGINED_USER_INFO", String.valueOf(userInfo));
                CrmConfig.setCrmType(this, JsonUtil.getInt(userInfo, "crmType"));
                boolean isAgree = JsonUtil.getBoolean(data, "isAgree");
                // editUserInfo equal to 1 sends the user to the info screen first. The "isAgree"
                // extra is added only when the server's isAgree is false; when it is true, no
                // extra is sent.
                if (JsonUtil.getInt(userInfo, "editUserInfo") == 1) {
                    Intent intent = new Intent(this, InfoActivity.class);
                    if (isAgree == false) {
                        //是否同意协议
                        intent.putExtra("isAgree", false);
                    }
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
                // The IM login starts after the next screen is launched, and this screen finishes
                // either way.
                loginIm(JsonUtil.getObject(data, "imAccount"));
                finish();
            } else {
                hideLoading();
                showMessage(msg, "验证失败");
            }

        });
    }

    /**
     * The IM login happens only when both account and token are non-blank. Otherwise it is skipped
     * without any message.
     */
    private void loginIm(JSONObject data) {
        String account = JsonUtil.getString(data, "imAccount");
        String token = JsonUtil.getString(data, "imToken");
        if (account != null && account.trim().length() != 0 && token != null && token.trim().length() != 0) {
            NimUtil.getInstance().login(this, account, token);
        }
    }

    /**
     * A null view yields an empty string, so the callers' checks fail quietly instead of throwing.
     */
    private String getTrimmedText(TextView textView) {
        return textView == null ? "" : textView.getText().toString().trim();
    }
}
