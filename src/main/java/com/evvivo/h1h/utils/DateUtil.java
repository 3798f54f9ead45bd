package com.evvivo.h1h.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化（毫秒时间戳；formatUnixSeconds 为秒）
 */
public class DateUtil {

    /**
     * yyyy-MM-dd
     */
    public static String formatDateMillis(Long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatMillis(Long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * The date the given number of months after millis, as yyyy-MM-dd.
     */
    public static String formatMonthsLater(Long millis, Integer months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.MONTH, months);
        return formatDateMillis(calendar.getTimeInMillis());
    }

    /**
     * 刚刚 / x分钟前 / x小时前 / x天前, and the date from 30 days on.
     */
    public static String formatTimeAgo(Long millis) {
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return formatDateMillis(millis);
    }

    /**
     * Unix seconds as yyyy-MM-dd HH:mm:ss.
     */
    public static String formatUnixSeconds(Long seconds) {
        return formatMillis(seconds * 1000);
    }

    /**
     * Splits a duration in seconds into {unit, count of that unit, count of the next smaller unit}:
     * {"天", days, hours} from one day on, {"小时", hours, minutes} from one hour on, otherwise
     * {"分钟", minutes, seconds}.
     */
    public static String[] splitDuration(long seconds) {
        if (seconds >= 24 * 60 * 60) {
            return new String[]{"天", String.valueOf(seconds / (24 * 60 * 60)), String.valueOf(seconds % (24 * 60 * 60) / 3600)};
        } else if (seconds >= 60 * 60) {
            return new String[]{"小时", String.valueOf(seconds / 3600), String.valueOf(seconds % 3600 / 60)};
        }
        return new String[]{"分钟", String.valueOf(seconds / 60), String.valueOf(seconds % 60)};
    }
}
