// Stand-in for the BJCA signing SDK's SdkInterface, written from this app's calls.
package cn.org.bjca.sdk.core.kit;

import android.app.Activity;
import android.content.Context;

public interface SdkInterface {

    boolean existsCert(Context context);

    boolean existsStamp(Context context);

    void startUrl(Context context, String clientId, int type);

    void signRecipe(Activity activity, String clientId, String uniqueId);
}
