/*
 * Lazily created singleton with one callback slot: a new registration overwrites the old one, and
 * getListener returns null until the first registration.
 */
package com.velrivex.youyu.api;

/**
 * Tells whoever registered that a user has just logged in and the app is ready for them.
 */
public class EventDispatcher {

    private static EventDispatcher instance;

    private NoveltyCallback listener;

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void registerCallback(NoveltyCallback callback) {
        this.listener = callback;
    }

    public NoveltyCallback getListener() {
        return listener;
    }
}
