/*
 * Static helpers turn millisecond timestamps or Date values into text, name a weekday and list the
 * days between two dates. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads, and all formatting uses the default time zone. formatMillis, formatDateTime,
 * formatDate and formatChineseDate return an empty string on error. formatWithPattern, today and
 * formatDateWithPattern let exceptions such as an invalid pattern reach the caller.
 */
package com.sytenia.comm.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {

    /**
     * 按指定格式格式化时间戳
     * @param timestamp 13位时间戳
     * @param pattern 日期格式
     * @return 有效: 字符串时间日期, 无效:返回空字符串
     */
	public static String formatMillis(long timestamp, String pattern) {
        String dateTime = "";
        try {
            Date date = new Date(timestamp);
            // An invalid pattern throws here and the method returns the empty string.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINESE);
            dateTime = sdf.format(date);
        } catch (Exception ignored) {
        }

        return dateTime;
    }

    /**
     * 格式化时间戳
     * @param timestamp 13位时间戳
     * @return 有效: 字符串时间日期, 时间戳<=0: 返回null, 出错:返回空字符串
     */
    public static String formatDateTime(long timestamp) {
        String dateTime = "";
        try {
            // A zero or negative timestamp returns null, not the empty string returned for other
            // errors.
            if (timestamp <= 0) {
                return null;
            }
            Date date = new Date(timestamp);
            // Locale.US keeps the digits ASCII whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateTime = sdf.format(date);
        } catch (Exception ignored) {

        }

        return dateTime;
    }

    /**
     * 格式化为 yyyy-MM-dd
     * @param timestamp 13位时间戳
     * @return 有效: 字符串日期, 无效:返回空字符串
     */
    public static String formatDate(long timestamp) {
        String dateTime = "";
        try {
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateTime = sdf.format(date);
        } catch (Exception ignored) {

        }

        return dateTime;
    }

    public static String formatChineseDate(long timestamp) {
        String dateTime = "";
        try {
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
            dateTime = sdf.format(date);
        } catch (Exception ignored) {

        }

        return dateTime;
    }

    /**
     * 按指定格式格式化时间戳
     * @param pattern 日期格式
     * @param timestamp 13位时间戳
     * @return 字符串时间日期
     */
    public static String formatWithPattern(String pattern, long timestamp) {
        // Unlike formatMillis, a bad pattern throws out of this method.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINESE);
        return sdf.format(new Date(timestamp));
    }

    public static String today() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        return sdf.format(new Date());
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINESE);
        return sdf.format(date);
    }

    public static String weekdayName(Date date) {
        String weekDays[] = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the array
        // index: Monday is 2, index 1.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        return weekDays[w];
    }

    /**
     * Both ends are excluded, and each returned Date keeps fromDay's time of day. Example: from
     * day 1 to day 4 at the same time gives day 2 and day 3. If toDay is not after the day
     * following fromDay, the list is empty.
     */
    public static List<Date> datesBetween(Date fromDay, Date toDay) {
        List<Date> dateList  = new ArrayList<>();

        Calendar calSt = Calendar.getInstance();
        calSt.setTime(fromDay);
        calSt.add(Calendar.DAY_OF_YEAR, 1);

        Calendar calEd = Calendar.getInstance();
        calEd.setTime(toDay);
        while (calSt.before(calEd)) {
            Date result = calSt.getTime();
            dateList.add(result);
            calSt.add(Calendar.DAY_OF_YEAR, 1);
        }

        return dateList;
    }

}
