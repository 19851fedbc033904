package com.velrivex.youyu.app.im.notice;

/**
 * Process-wide holder with one slot per listener type. Setting a slot replaces the previous
 * listener and null clears it; getters can return null, so callers check first.
 */
public class ImListenerHolder {

    private static ImListenerHolder instance = null;
    private ContactListener contactListener;
    private ChatListener chatListener;
    private RefreshListener refreshListener;
    private LoadListener loadListener;

    private ImListenerHolder(){

    }

    /**
     * Created lazily on first use.
     */
    public static ImListenerHolder getInstance(){
        if (instance == null){
            synchronized(ImListenerHolder.class){
                if(instance == null){
                    instance = new ImListenerHolder();
                }
            }
        }
        return instance;
    }

    public ContactListener getContactListener() {
        return contactListener;
    }

    public void setContactListener(ContactListener contactListener) {
        this.contactListener = contactListener;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    public RefreshListener getRefreshListener() {
        return refreshListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public LoadListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }
}
