/*
 * Thin wrapper over android.util.Log: v, d, i, w and e call Log directly, the long-named verbose
 * to error delegate to them, and log goes to d. Nothing filters by level, so every call reaches
 * Log, and changing a short method also changes its long alias.
 */
package com.jaltetix.wifi.log;

import android.util.Log;

/**
 * 日志工具类,按级别输出到 android.util.Log
 */
public class Logger {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * 普通日志,按 debug 级别输出
     */
    public static void log(String tag, String msg) {
        d(tag, msg);
    }
}
