/*
 * Wraps a list of reward topics with a total bonus. The nested TopicItem is a static class, so
 * items can be built without an outer instance.
 */
package com.velrivex.youyu.bean;

import java.util.List;

/**
 * The reward topics of a city (/api/1.2/rewardFresh/rewardTopicOnDiscover) and the total bonus.
 */
public class TopicListResult {
    private List<TopicItem> topicItems;
    /**
     * A boxed Integer, so unlike the ints elsewhere it stays null when the total was never set;
     * unboxing it then throws NullPointerException.
     */
    private Integer count; // allBonus

    public List<TopicItem> getTopicItems() {
        return topicItems;
    }

    public void setTopicItems(List<TopicItem> topicItems) {
        this.topicItems = topicItems;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * One reward topic.
     */
    public static class TopicItem {
        /**
         * Each item's id is text, kept apart from the money and flag values.
         */
        private String id;
        private String topicName;
        private String introduce;
        /**
         * A double rather than text, so amounts can be added directly; it reads 0.0 when unset.
         */
        private double money;
        /**
         * Has a setter only here, so the flag cannot be read back through this class.
         */
        private boolean newRecord; // isNewRecord

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTopicName() {
            return topicName;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public void setNewRecord(boolean newRecord) {
            this.newRecord = newRecord;
        }
    }
}
