package com.my.tracker;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Library log, written over {@link Log} with one tag.
 */
final class Tracer {

    private static final String TAG = "PurchaseTracker";

    private Tracer() {
    }

    /**
     * Logs debug message.
     *
     * @param message message
     */
    static void debug(@NonNull final String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs debug message with the exception that caused it.
     *
     * @param message message
     * @param e       exception
     */
    static void debug(@NonNull final String message, @NonNull final Throwable e) {
        Log.d(TAG, message, e);
    }

    /**
     * Logs error message.
     *
     * @param message message
     */
    static void error(@NonNull final String message) {
        Log.e(TAG, message);
    }
}
