/*
 * Converts hour-and-minute times between the device's default zone and GMT+8, and formats
 * calendars, time spans, weekday bitmasks and Unix times as strings. Every method is static and
 * stateless; the Date setters and SimpleDateFormat instances work in the default zone, so results
 * depend on the device's zone and on the current date and seconds at call time.
 */
package com.peldetro.helper;

import android.content.Context;

import com.peldetro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
    private static String TAG = "DateHelper";

    /**
     * 本地时间转GMT+8时间
     */
    public static Calendar transferLocalTimeToGMT8(Calendar calendar) {
        // Keeps the wall-clock hour and minute but reinterprets them in GMT+8, so the instant
        // moves: 09:30 in a GMT+2 zone becomes 09:30 GMT+8, six hours earlier.
        Calendar calendar1 = (Calendar) calendar.clone();
        calendar1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        calendar1.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar1.set(Calendar.MINUTE, minute);

        Lg.i(TAG, "DAY_OF_MONTH:" + calendar1.get(Calendar.DAY_OF_MONTH));
        Lg.i(TAG, "HOUR_OF_DAY:" + calendar1.get(Calendar.HOUR_OF_DAY));
        Lg.i(TAG, "MINUTE:" + calendar1.get(Calendar.MINUTE));
        return calendar1;
    }

    public static Calendar transferLocalTimeToGMT8(int hour, int min) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date now = new Date();
        // Date's setters use the default zone, so this builds today's local hour:min with the
        // current seconds, and the GMT+8 calendar reads that same instant: hour 10 in a GMT+0 zone
        // reads as 18.
        now.setHours(hour);
        now.setMinutes(min);
        calendar1.setTime(now);
        Lg.i(TAG, "DAY_OF_MONTH:" + calendar1.get(Calendar.DAY_OF_MONTH));
        Lg.i(TAG, "HOUR_OF_DAY:" + calendar1.get(Calendar.HOUR_OF_DAY));
        Lg.i(TAG, "MINUTE:" + calendar1.get(Calendar.MINUTE));
        return calendar1;
    }

    public static Calendar transferLocalCalendarForHm(int hour, int min) {
        Calendar calendar1 = Calendar.getInstance();
        // Same local instant as above, read back in the default zone.
        Date now = new Date();
        now.setHours(hour);
        now.setMinutes(min);
        calendar1.setTime(now);
        Lg.i(TAG, "Local DAY_OF_MONTH:" + calendar1.get(Calendar.DAY_OF_MONTH));
        Lg.i(TAG, "Local HOUR_OF_DAY:" + calendar1.get(Calendar.HOUR_OF_DAY));
        Lg.i(TAG, "Local MINUTE:" + calendar1.get(Calendar.MINUTE));
        return calendar1;
    }

    /**
     * GMT+8时间转本地时间
     *
     * @param GTM8DAY_SECONDS GMT+8当天的秒数
     */
    public static Date transferGMT8TOLocalTime(int GTM8DAY_SECONDS) {
        // Seconds of the GMT+8 day split into hour and minute, dropping leftover seconds: 45300
        // gives 12 and 35. These are set on today's GMT+8 date, keeping the current seconds, and
        // that instant is returned.
        int hour = GTM8DAY_SECONDS / 3600;
        int min = (GTM8DAY_SECONDS % 3600) / 60;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeZone(TimeZone.getDefault());
        localCalendar.setTime(calendar.getTime());
        return localCalendar.getTime();
    }

    public static Calendar transferGMT8TOLocalCalendar(int GTM8DAY_SECONDS) {
        int hour = GTM8DAY_SECONDS / 3600;
        int min = (GTM8DAY_SECONDS % 3600) / 60;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeZone(TimeZone.getDefault());
        localCalendar.setTime(calendar.getTime());
        return localCalendar;
    }

    public static String LocalHmTranStrin(int hour, int mingue) {
        Calendar timezone = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.HOUR_OF_DAY is the 24-hour field, so setting hour 14 gives 14 in the
        // formatted string.
        timezone.set(Calendar.HOUR_OF_DAY, hour);
        timezone.set(Calendar.MINUTE, mingue);
        return calanderToHHmmStr(timezone);

    }

    public static String LocalHmTranStrin(Date date) {
        Calendar timezone = Calendar.getInstance(TimeZone.getDefault());
        timezone.setTime(date);
        return calanderToHHmmStr(timezone);
    }

    public static int getMillFromHm(Calendar calendar) {
        // Seconds since midnight from hour and minute only, e.g. 14:05 gives 50700.
        int secends = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        secends += calendar.get(Calendar.MINUTE) * 60;
        return secends;
    }

    public static int getGM8AndLocalTimeZoneDiffe() {
        int hour = 1;
        Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // HOUR is the 12-hour field, so only the AM/PM half of the current GMT+8 time decides the
        // result: 1 before noon GMT+8, 13 after; calendar2 does not affect it.
        calendar1.set(Calendar.HOUR, hour);
        Calendar calendar2 = Calendar.getInstance(Locale.getDefault());
        calendar2.set(Calendar.HOUR, hour);
        return calendar1.get(Calendar.HOUR_OF_DAY);
    }

    public static String calanderToStr(Calendar calendar) {
        return calendar == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(calendar.getTime());
    }

    public static String calanderToHHmmStr(Calendar calendar) {
        return calendar == null ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(calendar.getTime());
    }

    public static String getWeekValue(Context context, int flag) {
        int[] arrays = new int[]{R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday, R.string.Sunday};
        String seekValue = " ";
        for (int i = 0; i < arrays.length; i++) {
            // Bit i selects weekday i from Monday at bit 0 to Sunday at bit 6; flag 5 gives the
            // Monday and Wednesday strings separated by spaces, and 0 gives a single space.
            boolean isSelect = ((flag & (1 << i)) != 0);
            if (isSelect)
                seekValue += context.getString(arrays[i]) + " ";
        }
        return seekValue;
    }

    public static String calanderAddStr(Calendar calendar, String formart) {
        if (calendar == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("HH : mm : ss", Locale.US);
        // formart must hold a %s for the time, e.g. "at %s" gives "at 08 :05 : 09"; a null or
        // empty format returns an empty string.
        if (formart != null && !formart.isEmpty()) {
            String timeStr = format.format(calendar.getTime());
            timeStr = String.format(formart, timeStr);
            return timeStr;
        } else {
            return "";
        }
    }

    public static int getSecondsDiffer(Calendar startDate, Calendar endDate) {
        // A null end, or an end not after start, gives 0; otherwise the span is truncated to whole
        // seconds.
        if (endDate == null) {
            return 0;
        }
        long timeDiffer = endDate.getTimeInMillis() - startDate.getTimeInMillis();
        if (timeDiffer <= 0) {
            return 0;
        }
        Lg.i(TAG, "getTimeDiffe :" + timeDiffer / 1000);
        return (int) (timeDiffer / 1000);
    }

    public static String getTimeDiffe(Calendar startDate, Calendar endDate) {
        long timeDiffer = endDate.getTimeInMillis() - startDate.getTimeInMillis();
        // A non-positive span gives "00:00:00", while other spans use the mm:ss form of the long
        // overload.
        if (timeDiffer <= 0) {
            return "00:00:00";
        }
        return getTimeDiffe(startDate.getTimeInMillis(), endDate.getTimeInMillis());
    }

    public static String getTimeDiffe(long startTimeMill, long endTimeMill) {
        long timeDiffer = endTimeMill - startTimeMill;
        if (timeDiffer <= 0) {
            return "00:00";
        }
        // The difference is cast to int before dividing, so spans above Integer.MAX_VALUE ms,
        // about 24.8 days, wrap. Minutes are not capped: 125000 ms gives "02:05", 3700000 ms gives
        // "61:40".
        int minutes = ((int) timeDiffer / 1000) / 60;
        int seconds = ((int) timeDiffer / 1000) % 60;
        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    public static String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        // Formatted in the default zone; the three current-time stamps differ only in separators.
        return new SimpleDateFormat("MMdd_HH_mm_ss", Locale.US).format(c.getTime());
    }

    public static String getCurTime() {
        Calendar c = Calendar.getInstance();
        return new SimpleDateFormat("MM_dd_HH_mm_ss", Locale.US).format(c.getTime());
    }

    public static String getCurTimeColonFormat() {
        Calendar c = Calendar.getInstance();
        return new SimpleDateFormat("MM_dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    /**
     * unixTime转本地时间字符串
     * 精确到秒
     */
    public static String transDate(String unixTime) {
        try {
            // Seconds are scaled to milliseconds and formatted in the default zone; a non-numeric
            // string yields "".
            unixTime = Long.parseLong(unixTime) * 1000 + "";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(Long.parseLong(unixTime));
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static String transDate(Long unixTime) {
        try {
            // A null argument fails on unboxing here and is caught, returning "".
            unixTime = unixTime * 1000;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(unixTime);
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

}
