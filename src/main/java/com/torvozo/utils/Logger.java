/*
 * Writes messages to the Android log under one fixed tag, at info, debug or error level.
 */
package com.torvozo.utils;

import android.util.Log;

public class Logger {
    private final static boolean DEBUG_FLAG = false;

    public void debugOnlyLog(String message, Object... args) {
        // DEBUG_FLAG is a false constant, so calls here produce no output.
        if (DEBUG_FLAG) {
            d(message, args);
        }
    }

    public void i(String message, Object... args) {
        Log.i("Zite", String.format(message, args));
    }

    public void d(String message, Object... args) {
        // With no args the message is logged verbatim, so percent signs are not read as format
        // specifiers; i, by contrast, always formats.
        if (args.length > 0) {
        Log.d("Zite", String.format(message, args));
        } else {
            Log.d("Zite", message);
        }
    }

    public void e(String message, Object... args) {
        if (args.length > 0) {
            Log.e("Zite", String.format(message, args));
        } else {
            Log.e("Zite", message);
        }
    }
}
