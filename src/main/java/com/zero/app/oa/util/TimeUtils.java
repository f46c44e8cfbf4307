/*
 * Formats epoch milliseconds with a given SimpleDateFormat pattern, in the default time zone and
 * locale.
 */
package com.zero.app.oa.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    private TimeUtils() {

    }

    private static SimpleDateFormat sdf = new SimpleDateFormat();

    public static String format(long timeMillis, String pattern) {
        sdf.applyPattern(pattern);
        return sdf.format(new Date(timeMillis));
    }
}
