package com.telnovex.player;

import android.content.Context;
import android.view.Surface;

/**
 * Stand-in for the VLC binding, a native renderer that is not rebuilt here. The app uses it only
 * before Android 4.0; there is no native library, so getInstance always fails.
 */
public class LibVLC {

    public static void useIOMX(Context context) {
    }

    public static LibVLC getInstance() throws LibVlcException {
        throw new LibVlcException("the native VLC library is not available");
    }

    public void attachSurface(Surface surface, Object player, int width, int height) {
    }

    public void detachSurface() {
    }

    public void readMedia(String path, boolean noVideo) {
    }

    public void stop() {
    }
}
