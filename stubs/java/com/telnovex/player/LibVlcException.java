package com.telnovex.player;

/**
 * Stand-in for the VLC binding's exception (the native VLC player is a renderer not rebuilt here).
 */
public class LibVlcException extends Exception {
    public LibVlcException(String message) {
        super(message);
    }
}
