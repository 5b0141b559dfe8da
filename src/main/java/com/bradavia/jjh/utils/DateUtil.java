/*
 * Converts between epoch milliseconds and date text in the China locale, using a new formatter on
 * each call.
 */
package com.bradavia.jjh.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 时间戳转 "HH:mm"
     */
    public static String getTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(time);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转 Date；空或格式错误时为 new Date(0)
     */
    public static Date stringToDate(String s) {
        // Null and unparseable text both give the epoch, so callers cannot tell these cases from a
        // real epoch date.
        if (s == null) {
            return new Date(0);
        }
        try {
            // The text is trimmed before parsing; a formatter per call avoids sharing
            // SimpleDateFormat, which is not thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(s.trim());
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
