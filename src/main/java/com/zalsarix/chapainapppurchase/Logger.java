/*
 * Wraps Android logging with one shared static debug switch: errors and warnings always log, while
 * verbose, debug and info messages log only once initialize(true) has set the flag.
 */
package com.zalsarix.chapainapppurchase;

import android.util.Log;

class Logger {
    /**
     * Defaults to false, so v, d and i stay silent until initialize is called.
     */
    static boolean debugMode = false;

    static void initialize(boolean mode) {
        debugMode = mode;
    }

    static void e(String tag, String message) {
        Log.e(tag, message);
    }

    static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    static void w(String tag, String message) {
        Log.w(tag, message);
    }

    static void w(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    static void v(String tag, String message) {
        if (debugMode) {
            Log.v(tag, message);
        }
    }

    static void d(String tag, String message) {
        if (debugMode) {
            Log.d(tag, message);
        }
    }

    static void i(String tag, String message) {
        if (debugMode) {
            Log.i(tag, message);
        }
    }
}
