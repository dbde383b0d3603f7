/*
 * Turns run durations, per-kilometre paces, decimal values and timestamps into display strings.
 * Every method is static and stateless except for the shared formatters.
 */
package com.wq.runlibrary.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * These are shared static formatters; parseTime uses format2 and format3.
     */
    public static SimpleDateFormat format1 = new SimpleDateFormat("yy-MM-dd H:m:s");
    public static SimpleDateFormat format2 = new SimpleDateFormat("MM-dd H:m:s");
    public static SimpleDateFormat format3 = new SimpleDateFormat("h:mm a");

    /**
     * 将毫秒数转换成时间
     */
    public static String formatTime(long mss) {
        // Splits the milliseconds into whole days, hours, minutes and seconds and drops the
        // leftover milliseconds. For example, 90061000 ms gives 1 day, 1 h, 1 min and 1 s.
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
                / (1000 * 60);
        long seconds = (mss - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes
                * (1000 * 60)) / (1000);

        String dateTime = "";
        if (days < 10) {
            dateTime = "0" + days;
        } else {
            dateTime = "" + days;
        }

        String dateHour = "";
        if (hours < 10) {
            dateHour = "0" + hours;
        } else {
            dateHour = "" + hours;
        }

        String dateMinute = "";
        if (minutes < 10) {
            dateMinute = "0" + minutes;
        } else {
            dateMinute = "" + minutes;
        }

        String dateSecond = "";
        if (seconds < 10) {
            dateSecond = "0" + seconds;
        } else {
            dateSecond = "" + seconds;
        }

        // The day field appears only once at least one full day has passed. So 90061000 gives
        // 01:01:01:01, while 3725000 gives 01:02:05.
        if (days > 0)
            return dateTime + ":" + dateHour + ":" + dateMinute + ":" + dateSecond;
        return dateHour + ":" + dateMinute + ":" + dateSecond;
    }

    /**
     * 计算2位有效小数
     */
    public static String getShortValue(float speed) {
        // The output always has two decimals and a leading zero. For example, 3.14159 becomes 3.14
        // and 0.5 becomes 0.50.
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(speed);
    }

    /**
     * 每公里配速
     */
    public static String getSpeedPace(double distance, double time) {

        String result = "00'00";
        if (distance > 0 && time > 0) {
            // This is time per unit of distance. With distance in km and time in seconds, 2 km in
            // 610 s gives 305 s per km, which prints as 05'05''.
            double speed = time / distance;
            double minitue = speed / 60;
            // Minutes above 99 cap the output at 99'59''. A non-positive distance or time leaves
            // the default 00'00''.
            result = (minitue < 10 && minitue > 0) ? "0" + (int) minitue : (minitue > 99 ? "99" : ("" + (int) minitue));
            result += "'";
            double pace = speed % 60;
            if (minitue > 99) {
                pace = 59;
            } else {
                if (pace < 10)
                    result += "0";
            }
            result += (int) pace;

        }
        return result + "''";
    }

    /**
     * 将时间戳格式转化
     * @param longTime
     * @return
     */
    public static String parseTime(long longTime) {
        if (longTime <= 0) {
            // A non-positive timestamp falls back to the current time.
            longTime = System.currentTimeMillis();
        }
        Date todate = new Date(longTime);
        Calendar target = Calendar.getInstance();
        target.setTime(todate);
        Calendar now = Calendar.getInstance();
        // 当天只显示时间
        if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && target.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return format3.format(todate);
        }
        return format2.format(todate);
    }

}
