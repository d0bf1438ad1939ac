/*
 * Turns the gap between two millisecond timestamps into a long or a short label, using whole
 * minutes and hours truncated by integer division. Past the relative ranges it prints the calendar
 * date of toPrettify in the default time zone with English names. The year is added once more than
 * 365 whole days have passed.
 */
package com.torvozo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RelativeTime {

    public static String formatTime(long currentTime, long toPrettify) {
        long millisecondsSince = currentTime - toPrettify;
        // Truncation means 89 minutes 59 seconds gives 89 minutes and 1 hour. A timestamp in the
        // future gives a negative gap and lands in the first branch.
        long minutesSince = millisecondsSince / 1000 / 60;
        long hoursSince = minutesSince / 60;

        String prettyTime;

        if(minutesSince < 30) {
            prettyTime = "Just Now";
        } else if (minutesSince < 60) {
            prettyTime = Long.toString(minutesSince) + " minutes ago";
        } else if (hoursSince == 1) {
            prettyTime = "1 hour ago";
        } else if (hoursSince < 16) {
            prettyTime = Long.toString(hoursSince) + " hours ago";
        } else {
            boolean moreThanOneYear = (hoursSince / 24) > 365;
            String dateFormat = moreThanOneYear ? "EEEE, MMMM d, yyyy" : "EEEE, MMMM d";
            SimpleDateFormat formatter = new SimpleDateFormat(
                    dateFormat,
                    Locale.ENGLISH
            );
            formatter.setTimeZone(TimeZone.getDefault());
            prettyTime = formatter.format(new Date(toPrettify));
        }

        return prettyTime;

    }

    public static String formatTimeShort(long currentTime, long toPrettify) {
        long millisecondsSince = currentTime - toPrettify;
        long minutesSince = millisecondsSince / 1000 / 60;
        long hoursSince = minutesSince / 60;

        String prettyTime;

        if(minutesSince < 30) {
            prettyTime = "Now";
        } else if (minutesSince < 60) {
            prettyTime = Long.toString(minutesSince) + "m";
        } else if (hoursSince < 16) {
            prettyTime = Long.toString(hoursSince) + "h";
        } else if (hoursSince < 168) {
            // Days round up: 40 hours gives 40 / 24.0 = 1.67, shown as 2d. This branch covers 16
            // to 167 hours.
            prettyTime = Integer.toString((int) Math.ceil(hoursSince / 24.0)) + "d";
        } else {
            boolean moreThanOneYear = (hoursSince / 24) > 365;
            String dateFormat = moreThanOneYear ? "M/d/yyyy" : "M/d";
            SimpleDateFormat formatter = new SimpleDateFormat(
                    dateFormat,
                    Locale.ENGLISH
            );
            formatter.setTimeZone(TimeZone.getDefault());
            prettyTime = formatter.format(new Date(toPrettify));
        }

        return prettyTime;

    }
}
