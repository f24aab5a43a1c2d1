/*
 * Formats the current moment with a caller-supplied SimpleDateFormat pattern.
 */
package com.peldetro.peephole.brivaro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static final String FORMAT_MMdd_HHmmss = "MMdd_HHmmss";

    public static String getFormatString(String format) {
        // Locale.US keeps digits and separators the same whatever the device locale is. A new
        // formatter is built on every call, so threads never share one.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(new Date(System.currentTimeMillis()));
    }
}
