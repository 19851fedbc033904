/*
 * Holds what fetchShareInfo fills in: each field is set to the server's text, or to "" when the
 * field is missing. A bean made anywhere else starts with all three fields null.
 */
package com.velrivex.youyu.app.loginandregister.api;

/**
 * What a share shows: the link, its title and its text (/api/1.0/share/shareInfo).
 */
public class ShareBean {
    private String url;
    private String title;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
