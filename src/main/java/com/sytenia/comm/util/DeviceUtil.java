/*
 * Collects static device and app helpers. Version name and code are read once and kept in static
 * fields shared by all callers. Screen size, density and status bar height come from the system
 * Resources, the toast uses the App singleton's context, and the push token comes from PushAgent.
 * Most helpers catch every exception and return 0 or null, or do nothing, so callers must treat
 * those results as unknown.
 */
package com.sytenia.comm.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenia.crm.doctor.App;
import com.umeng.message.PushAgent;

public class DeviceUtil {

    private static String versionName;
    /**
     * Zero marks "not yet read", so a failed lookup is retried on the next call.
     */
    private static int versionCode;

    public static int getVersionCode(Context context) {
        try {
            if (versionCode == 0) {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
        } catch (Exception ignored) {

        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        try {
            // Same caching rule as versionCode: a null or empty cached name triggers a fresh
            // lookup.
            if (StringUtils.isEmpty(versionName)) {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (Exception ignored) {

        }
        return versionName;
    }

    public static void showToast(CharSequence input) {
        try {
            Toast.makeText(App.getInstance(), input, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Resources.getSystem gives the whole display's metrics, not values adjusted for the app's own
     * configuration.
     */
    public static int getScreenWidth() {
        int width = 0;
        try {
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
        } catch (Exception ignored) {

        }
        return width;
    }

    public static int getScreenHeight() {
        int height = 0;
        try {
            height = Resources.getSystem().getDisplayMetrics().heightPixels;
        } catch (Exception ignored) {

        }
        return height;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dpValue) {
        int result = 0;
        try {
            final float scale = Resources.getSystem().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds to the nearest pixel: 5dp at density 1.5 gives 7.5
            // + 0.5, cast to 8.
            result = (int) (dpValue * scale + 0.5f);
        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(float pxValue) {
        int result = 0;
        try {
            final float scale = Resources.getSystem().getDisplayMetrics().density;
            // Same rounding the other way: 100px at density 3.0 gives 33.3 + 0.5, cast to 33.
            result = (int) (pxValue / scale + 0.5f);
        } catch (Exception ignored) {

        }
        return result;
    }

    public static String getPushToken(Context context) {
        String token = null;
        try {
            PushAgent mPushAgent = PushAgent.getInstance(context);
            token = mPushAgent.getRegistrationId();
        } catch (Exception ignored) {

        }
        return token;
    }

    /**
     * @param first 首行缩进像素
     * @param rest 其余行缩进像素
     */
    public static void setIndentedText(TextView tv, String contents, int first, int rest) {
        try {
            // Blank contents leave the TextView's current text untouched.
            if (tv == null || contents == null || contents.trim().length() == 0) {
                return;
            }
            SpannableString ss = new SpannableString(contents);
            LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(first, rest);
            // One span covers the whole text, so the first line is indented by first pixels and
            // every later or wrapped line by rest.
            ss.setSpan(span, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tv.setText(ss);
        } catch (Exception ignored) {

        }
    }

    /**
     * 设置一个view旋转指定角度
     *
     * @param view 要转动的view
     * @param value 旋转角度
     */
    public static void rotateView(View view, int value) {
        // Animates to the absolute angle value, not by it: two calls with 90 leave the view at 90
        // degrees.
        try {
            // Integer division centres the pivot, rounding down for odd sizes; a view not yet laid
            // out has size 0 and pivots at its corner.
            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(view.getHeight() / 2);
            //对图像旋转
            view.animate().rotation(value);
        } catch (Exception ignored) {

        }
    }

    @SuppressWarnings("deprecation")
    public static int getColorById(Context context, int resId) {
        // Uses the theme-free lookup; a missing resId throws to the caller.
        return context.getResources().getColor(resId);
    }

    @SuppressWarnings("deprecation")
    public static ColorStateList getColorStateList(Context context, int colorId) {
        return context.getResources().getColorStateList(colorId);
    }

	/**
	 * Get the status bar height, in pixels.
	 *
	 * @return pixel value of the status bar height
	 */
	public static int getStatusBarHeight() {
		Resources resources = Resources.getSystem();
		// Looks up the framework's own dimen by name.
		return getDimenByName(resources, "status_bar_height");
	}

	private static int getDimenByName(Resources resources, String name) {
		int id = resources.getIdentifier(name, "dimen", "android");
		// getIdentifier returns 0 for an unknown name, which maps to a height of 0.
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	/**
	 * Check is KitKat (and above) or not.
	 */
	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

}
