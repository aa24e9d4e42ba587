/*
 * Sends error-level messages to logcat under the tag "Debugger".
 */
package com.pellalix.utility;

import android.util.Log;

public class Debugger {

    public static void LogE(String message) {
        Log.e("Debugger", message);
    }
}
