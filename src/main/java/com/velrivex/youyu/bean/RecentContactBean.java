/*
 * Pairs a NIM recent contact with display data for the other user, all filled in by callers
 * through setters. Nothing here derives one field from another, so account, userId and the
 * contact's own data agree only if the caller sets them consistently.
 */
package com.velrivex.youyu.bean;

/**
 * A recent chat: the NIM recent contact with the other user's profile.
 */
public class RecentContactBean {
    private String account; // NIM account of the other user
    /**
     * The SDK object is stored and returned by reference, not wrapped.
     */
    private com.netease.nimlib.sdk.msg.model.RecentContact recentContact;
    private String userId; // app user id (extension super_id)
    private String name;
    private String headUrl;
    /**
     * A primitive int, so a contact whose type was never set reads as 0 through getUnreadCount;
     * treat what it returns as that type, not as a message count.
     */
    private int unreadCount; // holds the extension super_user_type (certified badge)

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public com.netease.nimlib.sdk.msg.model.RecentContact getRecentContact() {
        return recentContact;
    }

    public void setRecentContact(com.netease.nimlib.sdk.msg.model.RecentContact recentContact) {
        this.recentContact = recentContact;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
