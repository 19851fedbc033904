/*
 * Assembles one reward topic page from separate parts: a code string, the user's own entry, the
 * ranked posts and the topic itself. Each part is set independently and stays null until set.
 */
package com.velrivex.youyu.bean;

import java.util.List;

/**
 * A reward topic's page: title = the answer's code, status = the user's own post, details = the
 * ranked posts, topicDetail = the topic.
 */
public class TopicSection {
    private String title;
    private UserTopicBean status;
    /**
     * The list is kept by reference in the order the setter's caller supplied; this class never
     * sorts it.
     */
    private List<TopicDetailBean> details;
    private RecordTopicDetailBean topicDetail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public UserTopicBean getStatus() {
        return status;
    }

    public void setStatus(UserTopicBean status) {
        this.status = status;
    }

    public List<TopicDetailBean> getDetails() {
        return details;
    }

    public void setDetails(List<TopicDetailBean> details) {
        this.details = details;
    }

    public RecordTopicDetailBean getTopicDetail() {
        return topicDetail;
    }

    public void setTopicDetail(RecordTopicDetailBean topicDetail) {
        this.topicDetail = topicDetail;
    }
}
