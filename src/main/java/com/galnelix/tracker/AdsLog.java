/*
 * Thin static wrappers that send debug and warning messages to the Android log under one fixed
 * tag.
 */
package com.galnelix.tracker;

import android.util.Log;

class AdsLog {

    private static final String TAG = "AIT";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
