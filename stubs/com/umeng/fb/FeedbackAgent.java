/*
 * Stand-in for the feedback SDK's FeedbackAgent, which no package registry serves: there is no
 * feedback service to sync with, and the feedback screen is asked for by an Intent through the
 * Context it was given.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FeedbackAgent {

    public static final String ACTION_FEEDBACK = "com.umeng.fb.FEEDBACK";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
        Log.i("FeedbackAgent", "no feedback service to sync with");
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(ACTION_FEEDBACK));
    }
}
