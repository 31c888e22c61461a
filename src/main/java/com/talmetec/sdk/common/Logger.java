/*
 * Logs debug messages to Android's log with one fixed tag.
 */
package com.talmetec.sdk.common;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.d("TalmetecSdk", msg);
    }
}
