/*
 * Holds the one recent-chat callback for the whole process: registering replaces the previous
 * listener, and getListener returns null until someone registers, so callers check it before
 * firing. getInstance is synchronized, so concurrent first calls create only one instance.
 */
package com.velrivex.youyu.api;

/**
 * Tells the private-letter list when the recent chats changed: onFailure() when the recent
 * contacts themselves changed (re-sort and show), onComplete() when their profiles arrived
 * (redraw).
 */
public class ConversationManager {

    private static ConversationManager instance;

    private NoveltyActionCallback listener;

    public static synchronized ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    public void registerCallback(NoveltyActionCallback callback) {
        this.listener = callback;
    }

    public NoveltyActionCallback getListener() {
        return listener;
    }
}
