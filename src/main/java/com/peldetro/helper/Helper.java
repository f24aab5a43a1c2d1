package com.peldetro.helper;

import java.util.Calendar;

public class Helper {

    /**
     * Whether now falls in a linkage window. repeat is the weekday mask (bit 0 Monday to bit 6
     * Sunday); start and end are seconds of the UTC day. Equal start and end mean the whole day;
     * an end before the start crosses midnight.
     */
    public static boolean inEffectiveTime(int repeat, int start, int end) {
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Adding 5 mod 7 gives Monday 0 and
        // Sunday 6, matching the mask bits.
        int weekday = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        if (((repeat >> weekday) & 1) == 0) {
            return false;
        }
        if (start == end) {
            return true;
        }
        // Seconds of the UTC day, whatever the device's zone. For example, 90061 s gives 3661
        // (01:01:01).
        int cur = (int) (now.getTimeInMillis() / 1000 % (24 * 60 * 60));
        if (start < end) {
            return cur >= start && cur <= end;
        }
        // For example, start 79200 and end 21600 (22:00 to 06:00) let 23:00 and 05:00 pass but not
        // 12:00. Both ends are inclusive.
        return cur >= start || cur <= end;
    }
}
