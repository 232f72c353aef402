// Stand-in for the BJCA signing SDK's screens, shown with the tree's LayoutFactory views, written from this app's calls.
package cn.org.bjca.sdk.core.kit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.utils.LayoutFactory;

/**
 * Picks its screen from the intent's type extra. Signing asks for the stored six-digit password
 * and returns a JSON status under "signBack"; a wrong password restarts entry. Type 1 saves a new
 * password as the certificate, then goes on to the stamp screen. Type 3 marks the stamp set. Any
 * other type shows the certificate's status and leads to whatever is missing. All state lives in
 * the preferences file BJCASDK reads.
 */
public class SignetActivity extends Activity {

    static final String EXTRA_TYPE = "type";
    static final int TYPE_SIGN = -1;

    private int type;
    private LinearLayout keyboard;
    private final StringBuilder pin = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (type == TYPE_SIGN) {
            if (BJCASDK.getInstance().existsCert(this)) {
                showKeyboard("请输入您凭证的六位签名密码");
            } else {
                // Status 004x001: no usable certificate on this device.
                finishSign("004x001");
            }
        } else if (type == 1) {
            showDownload();
        } else if (type == 3) {
            showStamp();
        } else {
            showCert();
        }
    }

    private void showCert() {
        boolean cert = BJCASDK.getInstance().existsCert(this);
        boolean stamp = BJCASDK.getInstance().existsStamp(this);
        LinearLayout dialog = LayoutFactory.createLoginDialog(this);
        ((TextView) dialog.findViewById(1342177281)).setText("证书");
        ((TextView) dialog.findViewById(1342177282)).setText(!cert ? "未下载证书" : stamp ? "证书已下载，签章已设置" : "证书已下载，未设置签章");
        dialog.findViewById(1342177283).setOnClickListener(v -> {
            if (!cert) {
                showDownload();
            } else if (!stamp) {
                showStamp();
            } else {
                finish();
            }
        });
        dialog.findViewById(1342177284).setOnClickListener(v -> finish());
        dialog.findViewById(1342177285).setOnClickListener(v -> finish());
        setContentView(dialog);
    }

    private void showDownload() {
        LinearLayout panel = LayoutFactory.createLoginPanel(this);
        ((TextView) panel.findViewById(536870914)).setText("下载证书到本机，用于处方签名");
        panel.findViewById(536870915).setOnClickListener(v -> showKeyboard("请设置六位签名密码"));
        panel.findViewById(536870916).setOnClickListener(v -> finish());
        setContentView(panel);
    }

    private void showStamp() {
        LinearLayout dialog = LayoutFactory.createLoginDialog(this);
        ((TextView) dialog.findViewById(1342177281)).setText("设置签章");
        ((TextView) dialog.findViewById(1342177282)).setText("使用您的签名作为处方签章");
        dialog.findViewById(1342177283).setOnClickListener(v -> {
            BJCASDK.prefs(this).edit().putBoolean("stamp", true).apply();
            finish();
        });
        dialog.findViewById(1342177284).setOnClickListener(v -> finish());
        dialog.findViewById(1342177285).setOnClickListener(v -> finish());
        setContentView(dialog);
    }

    /**
     * Keys 0-9 have ids 536875008 + digit; the six boxes 553648128 to 553648133.
     */
    private void showKeyboard(String title) {
        pin.setLength(0);
        keyboard = LayoutFactory.createPasswordKeyboard(this);
        ((TextView) keyboard.findViewById(536870912)).setText(title);
        for (int digit = 0; digit <= 9; digit++) {
            String key = String.valueOf(digit);
            keyboard.findViewById(536875008 + digit).setOnClickListener(v -> onKey(key));
        }
        keyboard.findViewById(536879106).setOnClickListener(v -> {
            if (pin.length() > 0) {
                pin.setLength(pin.length() - 1);
                showPin();
            }
        });
        // Closing the keyboard cancels.
        keyboard.findViewById(536879104).setOnClickListener(v -> finish());
        setContentView(keyboard);
    }

    private void showPin() {
        for (int i = 0; i < 6; i++) {
            ((TextView) keyboard.findViewById(553648128 + i)).setText(i < pin.length() ? "*" : "");
        }
    }

    private void onKey(String digit) {
        pin.append(digit);
        showPin();
        if (pin.length() < 6) {
            return;
        }
        if (type == TYPE_SIGN) {
            if (pin.toString().equals(BJCASDK.prefs(this).getString("pin", null))) {
                finishSign("0");
            } else {
                showKeyboard("签名密码错误，请重新输入");
            }
        } else {
            // The certificate is downloaded with this password; the stamp is set next.
            BJCASDK.prefs(this).edit().putString("pin", pin.toString()).apply();
            showStamp();
        }
    }

    private void finishSign(String status) {
        Intent data = new Intent();
        data.putExtra("signBack", "{\"status\":\"" + status + "\",\"message\":\"\"}");
        setResult(RESULT_OK, data);
        finish();
    }
}
