/*
 * Time formatting for file names.
 */
package com.zallarix.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * For example 2024-05-01-13-45-09: no characters that a file name can't hold.
     */
    public static String millis2Date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date(millis));
    }
}
