/*
 * Holds one followed user's profile as a mutable bean: avatar image name, remark, nickname, user
 * id, relation state, signature and YunXin id, plus type and the phone number and address-book
 * name used for contact-list friends. It has no logic besides field access and a debug toString.
 * No field is checked or given a default, so the strings start as null and relation starts as 0.
 */
package com.velrivex.youyu.app.im.bean;

public class PersonAttentionBean {

    private String imgName;          //关注用户的头像图片名
    private String remark;           //关注用户的备注名称
    private String nickname;         //关注用户的昵称
    private String userId;           //关注用户的userId
    /**
     * Stored exactly as given, with no range check.
     */
    private int relation;            //关注用户的关注状态
    private String signature;        //关注用户的个性签名
    private String YunXinID;         //云信号
    private String type;
    private String phone;            //通讯录好友的手机号
    private String contactName;      //通讯录中的名字

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getYunXinID() {
        return YunXinID;
    }

    public void setYunXinID(String yunXinID) {
        // The field name starts with an uppercase Y, so the parameter yunXinID differs in case and
        // the assignment needs no this prefix.
        YunXinID = yunXinID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public String toString() {
        // Joins the fields from imgName through type; a null string prints as null inside the
        // quotes, and relation prints without quotes.
        return "PersonAttentionBean{" +
                "imgName='" + imgName + '\'' +
                ", remark='" + remark + '\'' +
                ", nickname='" + nickname + '\'' +
                ", userId='" + userId + '\'' +
                ", relation=" + relation +
                ", signature='" + signature + '\'' +
                ", YunXinID='" + YunXinID + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
