/*
 * Holds one user found by search, with ids, name, avatar path, sex and signature as text.
 * userYunXinId can be set but has no getter here.
 */
package com.velrivex.youyu.bean;

/**
 * A user search result (type 3 of /api/1.0/search/globalSearch).
 */
public class SearchUserBean {
    private String userId;
    private String userName;
    private String imagePath;
    /**
     * Holds a type value despite its name, so it must not be handed to image loading.
     */
    private String altImagePath; // the user type
    /**
     * Sex is a string code that stays null until set.
     */
    private String sex;
    private String signer; // signature
    private String userYunXinId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getAltImagePath() {
        return altImagePath;
    }

    public void setAltImagePath(String altImagePath) {
        this.altImagePath = altImagePath;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSigner() {
        return signer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    public void setUserYunXinId(String userYunXinId) {
        this.userYunXinId = userYunXinId;
    }
}
