/*
 * Passes info and debug messages to Android's Log only while isDebug is true.
 */
package com.bradavia.jjh.utils;

import android.util.Log;

import com.bradavia.jjh.BuildConfig;

/**
 * 日志工具，isDebug 为 false 时不输出
 */
public class LogUtils {
    /**
     * Starts as the build's debug flag; it is public and mutable, so logging can be switched at
     * run time.
     */
    public static boolean isDebug = BuildConfig.DEBUG;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
