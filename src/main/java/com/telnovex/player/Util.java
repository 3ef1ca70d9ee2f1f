package com.telnovex.player;

import android.os.Build;

public class Util {

    /**
     * Android 4.0 (Ice Cream Sandwich) and later play through the framework MediaPlayer.
     */
    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
