package com.telnovex.player;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Stand-in for the VLC binding's event hub: it keeps the handlers that want player events. Only
 * the native player posts events, so none arrive here.
 */
public class EventHandler {
    private static final EventHandler instance = new EventHandler();
    private final ArrayList<Handler> handlers = new ArrayList<>();

    public static EventHandler getInstance() {
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }
}
