/*
 * Keeps the last activity passed to setActivity in a static field; context() needs that call
 * first, or it dereferences null.
 */
package com.android.common;

import android.app.Activity;
import android.content.Context;

/** The game's current activity, set by AndroidSdk.onCreate. */
public class SdkEnv {
    private static Activity activity;

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context context() {
        return activity.getApplicationContext();
    }
}
