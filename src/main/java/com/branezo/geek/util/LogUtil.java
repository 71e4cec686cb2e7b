/*
 * Writes info-level log lines under a fixed tag or a caller-given tag; a null message prints as
 * "null".
 */
package com.branezo.geek.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    private static final String TAG = "Geek";

    public static void i(String msg) {
        Log.i(TAG, "" + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
    }
}
