package com.velrivex.youyu.app.setinfo.model;

/**
 * 绑定微博返回结果类
 */
public class WeiboBindResult {

    /**
     * All three stay null unless set; WeiboApi.bindWeibo sets name and uid to empty strings when
     * data lacks them.
     */
    String code;//绑定结果码
    String uid;//新浪微博用户id
    String name;//新浪微博用户昵称
    String message;//服务端提示信息 (WeiboApi reads none: the bind answer carries only code, name and uid)

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
