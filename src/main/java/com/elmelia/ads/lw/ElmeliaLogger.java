/*
 * Static pass-through to android.util.Log under the caller's tag, one method per level plus an
 * error overload that also logs a Throwable.
 */
package com.elmelia.ads.lw;

import android.util.Log;

/**
 * The SDK's logging, over android.util.Log.
 */
final class ElmeliaLogger {

    private ElmeliaLogger() {
    }

    static void d(String tag, String message) {
        Log.d(tag, message);
    }

    static void i(String tag, String message) {
        Log.i(tag, message);
    }

    static void w(String tag, String message) {
        Log.w(tag, message);
    }

    static void v(String tag, String message) {
        Log.v(tag, message);
    }

    static void e(String tag, String message) {
        Log.e(tag, message);
    }

    static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
