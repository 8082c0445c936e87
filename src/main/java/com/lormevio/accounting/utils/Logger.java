/*
 * Writes debug messages to the Android log under one tag set at construction, "accounting" when no
 * tag is given.
 */
package com.lormevio.accounting.utils;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class Logger {

    private final String tag;

    public Logger() {
        this("accounting");
    }

    public Logger(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    /**
     * Log.d appends the throwable's stack trace to the message.
     */
    public void d(String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }
}
