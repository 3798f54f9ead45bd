/*
 * Formats Unix seconds as dates in three patterns and checks that one minute-resolution time
 * string comes before another.
 */
package com.evvivo.h1h.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化（秒时间戳），活动时间校验
 */
public class DateUtils {

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String format(Long seconds) {
        // The seconds are multiplied by 1000 for Date; a null Long throws NullPointerException on
        // unboxing.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /**
     * yyyy-MM-dd
     */
    public static String formatDate(Long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatTime(Long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /**
     * True when both texts are "yyyy-MM-dd HH:mm" times and start is before end.
     */
    public static boolean checkTimeRange(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            // before is strict, so equal start and end return false; unparseable text returns
            // false through the catch.
            return format.parse(start).before(format.parse(end));
        } catch (ParseException e) {
            return false;
        }
    }
}
