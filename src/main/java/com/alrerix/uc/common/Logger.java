/*
 * Writes the SDK's messages to the Android log at info level under one fixed tag.
 */
package com.alrerix.uc.common;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.i("Alrerix", message);
    }
}
