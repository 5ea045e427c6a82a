package com.Miteren.TheMiteRen.util;

import android.util.Log;

import com.Miteren.TheMiteRen.AppConfig;

public class MiteRenLogger {

    /**
     * Logs under the given tag only when AppConfig.debugMode is set, and splits long messages.
     */
    public static void debugTagged(String tag, String message) {
        if (AppConfig.debugMode) {
            debugChunked(tag, message);
        }
    }

    public static void debug(String message) {
        if (AppConfig.debugMode) {
            debugChunked("MiteRen", message);
        }
    }

    // Logcat truncates long entries, so the message is logged in pieces of 4000 characters.
    public static void debugChunked(String tag, String message) {
        if (message.length() > 4000) {
            Log.d(tag, message.substring(0, 4000));
            debugChunked(tag, message.substring(4000));
        } else {
            Log.d(tag, message);
        }
    }

    /**
     * Unlike debug, error messages are not split into 4000-character pieces.
     */
    public static void error(String message) {
        if (AppConfig.debugMode) {
            Log.e("MiteRen", message);
        }
    }

    /**
     * The tag gets a prefix, so a tag of "Net" logs as "MiteRen_Net".
     */
    public static void errorTagged(String tag, String message) {
        if (AppConfig.debugMode) {
            Log.e("MiteRen_" + tag, message);
        }
    }


}
