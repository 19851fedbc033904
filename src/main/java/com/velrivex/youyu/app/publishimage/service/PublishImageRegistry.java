/*
 * Holds three callback objects in one process-wide instance, so that one part of the publish-image
 * module can register them and another can read them back. Each setter replaces the stored
 * reference, and each getter returns null until its setter has run.
 */
package com.velrivex.youyu.app.publishimage.service;

/**
 * 发布图片模块所用回调的单例注册表
 */
public class PublishImageRegistry {

    private TagListListener viewCallback;

    private TagListCallback styleProvider;

    private UserInfoCallback publishCallback;

    private PublishImageRegistry() {
    }

    private static PublishImageRegistry instance = null;

    /**
     * Creates the single instance on the first call. The class lock guards creation, so two racing
     * first calls still build only one object.
     */
    public static PublishImageRegistry getInstance() {
        if (instance == null) {
            synchronized (PublishImageRegistry.class) {
                if (instance == null) {
                    instance = new PublishImageRegistry();
                }
            }
        }
        return instance;
    }

    public TagListListener getViewCallback() {
        return viewCallback;
    }

    public void setViewCallback(TagListListener viewCallback) {
        this.viewCallback = viewCallback;
    }

    public TagListCallback getStyleProvider() {
        return styleProvider;
    }

    public void setStyleProvider(TagListCallback styleProvider) {
        this.styleProvider = styleProvider;
    }

    public UserInfoCallback getPublishCallback() {
        return publishCallback;
    }

    public void setPublishCallback(UserInfoCallback publishCallback) {
        this.publishCallback = publishCallback;
    }
}
