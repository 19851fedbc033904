/*
 * Plain holder of an account's profile: a nullable Long key and nine Strings, all settable, with
 * no logic. Every field, gender and birthday included, is kept as text, so any conversion to enum
 * or date values happens outside this class. It implements neither Parcelable nor Serializable.
 */
package com.velrivex.youyu.lib.data.table;

/**
 * Profile of an IM (NetEase YunXin) account as cached locally.
 */
public class YunXinUserInfo {

    /**
     * Boxed Long, null after the no-argument constructor until a key is assigned.
     */
    private Long id;

    private String account;

    private String name;

    private String avatar;

    private String signature;

    /**
     * A String field, so any text is accepted; no conversion to an enum happens here.
     */
    private String genderEnum;

    private String email;

    /**
     * Text only; no date format is enforced or parsed.
     */
    private String birthday;

    private String mobile;

    /**
     * Free-form String; the class neither parses nor checks its content.
     */
    private String extension;

    /**
     * Arguments follow field order; all nine after the id are Strings, so a swapped pair compiles
     * and stores values in the wrong fields.
     */
    public YunXinUserInfo(Long id, String account, String name, String avatar, String signature,
            String genderEnum, String email, String birthday, String mobile, String extension) {
        this.id = id;
        this.account = account;
        this.name = name;
        this.avatar = avatar;
        this.signature = signature;
        this.genderEnum = genderEnum;
        this.email = email;
        this.birthday = birthday;
        this.mobile = mobile;
        this.extension = extension;
    }

    public YunXinUserInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGenderEnum() {
        return genderEnum;
    }

    public void setGenderEnum(String genderEnum) {
        this.genderEnum = genderEnum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
