// Stand-in for the BJCA signing SDK: certificate and stamp kept on the device, its screens in SignetActivity (no signing server), written from this app's calls.
package cn.org.bjca.sdk.core.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BJCASDK implements SdkInterface {

    private static final BJCASDK INSTANCE = new BJCASDK();

    public static BJCASDK getInstance() {
        return INSTANCE;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bjca_signet", Context.MODE_PRIVATE);
    }

    /**
     * A downloaded certificate is kept with its signing password.
     */
    @Override
    public boolean existsCert(Context context) {
        return prefs(context).contains("pin");
    }

    @Override
    public boolean existsStamp(Context context) {
        return prefs(context).getBoolean("stamp", false);
    }

    /**
     * type 1 downloads the certificate, 3 sets the stamp, 0 shows the certificate and goes on to what is missing.
     */
    @Override
    public void startUrl(Context context, String clientId, int type) {
        Intent intent = new Intent(context, SignetActivity.class);
        intent.putExtra(SignetActivity.EXTRA_TYPE, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The result comes back to the activity under request code 2010, extra "signBack".
     */
    @Override
    public void signRecipe(Activity activity, String clientId, String uniqueId) {
        Intent intent = new Intent(activity, SignetActivity.class);
        intent.putExtra(SignetActivity.EXTRA_TYPE, SignetActivity.TYPE_SIGN);
        activity.startActivityForResult(intent, 2010);
    }
}
