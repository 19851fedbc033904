/*
 * Carries one tag or topic search hit: its text, a count kept as a string, and an int score that
 * tells the kinds apart.
 */
package com.velrivex.youyu.bean;

/**
 * A tag / topic search result (types 1 and 5 of /api/1.0/search/globalSearch).
 */
public class SearchTagBean {
    private String content;
    private String num;
    /**
     * A primitive int, so a hit whose score was never set reads as 0.
     */
    private int score; // 1 tag, 3 reward topic ...

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
