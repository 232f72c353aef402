/*
 * Static string helpers: blank checks, lenient integer parsing, base64 image decoding, formatting
 * to at most two decimals, and regex checks for whole numbers and 11-digit mobile numbers.
 */
package com.sytenia.comm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class StringUtils {


    /**
     * Whitespace-only strings count as empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence string) {
        return string == null || string.toString().trim().length() == 0;
    }

    /**
     * Returns 0 for null, blank, non-numeric, decimal such as "12.5", or out-of-int-range input.
     */
    public static int toInt(String s) {
        int value = 0;
        try {
            value = Integer.parseInt(s);
        } catch (Exception e) {
        }
        return value;
    }

    public static Bitmap decodeBase64Bitmap(String base64) {

        Bitmap src = null;
        if (base64 == null || base64.trim().length() == 0)
            return src;

        // Strips a data-URI prefix, e.g. "data:image/png;base64,XYZ" leaves "XYZ".
        if (base64.startsWith("data:image/")) {
            int index = base64.indexOf("base64,");
            if (index != -1)
                base64 = base64.substring(index + "base64,".length());
        }

        try {
            // Invalid base64 throws and is swallowed, and undecodable bytes make BitmapFactory
            // return null; both give null.
            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            src = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {
        }

        return src;
    }

    public static String formatDouble(double d) {
        String str = null;
        try {
            // 手动设置保留两位小数点
            DecimalFormat df = new DecimalFormat("#.##");
            str = df.format(d);
        } catch (Exception e) {
            str = String.valueOf(d);
        }
        return str;
    }

    /**
     * 判断是否是数字
     */
    public static boolean isNumeric(String str) {
        // An optional sign then one or more digits: "+12" and "-7" match, "1.5" and "" do not;
        // null input throws.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    public static boolean isPhoneNumber(String number) {
        // Exactly 11 digits, starting with 1 and then a digit from 3 to 9; null input throws.
        Pattern pattern = Pattern.compile("^1[3456789]\\d{9}$");
        return pattern.matcher(number).matches();
    }

}
