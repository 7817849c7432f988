/*
 * Stand-in for the analytics SDK's MobclickAgent, which no package registry serves: it reports
 * nothing anywhere and only writes the page name to the log.
 */
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String page) {
        Log.i(TAG, "page start: " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end: " + page);
    }
}
