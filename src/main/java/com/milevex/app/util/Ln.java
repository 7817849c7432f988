package com.milevex.app.util;

import android.util.Log;

/**
 * Short logging calls under the app's tag.
 */
public class Ln {

    private static final String TAG = "milevex";

    public static void d(Throwable throwable, String message) {
        Log.d(TAG, message, throwable);
    }
}
