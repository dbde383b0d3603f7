/*
 * Builds date strings for the diet pages: getRecentDates steps back one day at a time from now and
 * formats each day through formatDate and padTwoDigits, while getDayOffset compares today's day of
 * year with a fixed reference day.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import java.util.Calendar;
import java.util.Date;

public class DateHelper {
    public static final int DAYS_IN_FEBRUARY = 28;

    public static int getDayOffset() {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_YEAR);

        cal = Calendar.getInstance();
        // Month index 12 is past December, so the lenient Calendar rolls it into January of the
        // next year and dayOfYear becomes 31; the result is today's day of year minus 31, for
        // example 40 - 31 = 9.
        cal.set(2015, Calendar.DECEMBER + 1, 31);
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);

        return today - dayOfYear;
    }

    public static String[] getRecentDates(boolean result, int day) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());

        String[] dateStrings = new String[day];

        for (int offset = day, i = 0; i < offset; i++) {
            if (i != 0)
                instance.add(Calendar.DAY_OF_YEAR, -1);

            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH);
            int dayofmonth = instance.get(Calendar.DAY_OF_MONTH);

            // The array is filled from the end, so day = 3 yields two days ago, yesterday, today,
            // and day = 0 yields an empty array.
            dateStrings[--day] = formatDate(result, year, month, dayofmonth);
            System.out.print(dateStrings[day] + "\n");
        }

        return dateStrings;
    }

    public static String formatDate(boolean yyyymmdd, int year, int month, int dayOfMonth) {
        if (yyyymmdd)
            return year + "-" + padTwoDigits(month + 1) + "-" + padTwoDigits(dayOfMonth);
        else
            return year + "年" + padTwoDigits(month + 1) + "月" + padTwoDigits(dayOfMonth) + "日";

    }

    public static String padTwoDigits(int val) {
        return (val < 10) ? "0" + val : val + "";
    }
}
