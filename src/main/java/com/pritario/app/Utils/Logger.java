/*
 * Forwards verbose, error and info messages with the caller's tag straight to android.util.Log,
 * adding no filtering or formatting.
 */
package com.pritario.app.Utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used across the app.
 */
public class Logger {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
