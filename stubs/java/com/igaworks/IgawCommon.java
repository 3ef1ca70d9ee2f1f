package com.igaworks;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the IGAWorks analytics and ad SDK, which no registry serves: it only logs the
 * session calls the app makes.
 */
public class IgawCommon {
    private static final String TAG = "IgawCommon";

    public static void autoSessionTracking(Context context) {
        Log.d(TAG, "autoSessionTracking");
    }

    public static void startApplication(Context context) {
        Log.d(TAG, "startApplication");
    }

    public static void startSession(Context context) {
        Log.d(TAG, "startSession " + (context != null ? context.getClass().getSimpleName() : null));
    }

    public static void endSession() {
        Log.d(TAG, "endSession");
    }
}
