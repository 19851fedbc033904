/*
 * Describes one channel and lets a list of channels be sorted by channelSort. That value is kept
 * as text and parsed only inside the comparison, never when it is set.
 */
package com.velrivex.youyu.bean;

/**
 * A channel of the Find tab (/api/1.0/channel/channelList), ordered by channelSort.
 */
public class GoToBean implements Comparable<GoToBean> {
    private String name;
    private String assistantTitle;
    private String imgUrl;
    /**
     * Nothing in this class reads it except sortOf during compareTo.
     */
    private String channelSort;
    private String classifyId;
    private String provinceId;
    private String cityId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssistantTitle() {
        return assistantTitle;
    }

    public void setAssistantTitle(String assistantTitle) {
        this.assistantTitle = assistantTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setChannelSort(String channelSort) {
        this.channelSort = channelSort;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    @Override
    public int compareTo(GoToBean another) {
        // Sorts in ascending order by the parsed value: "2" against "5" gives 2 - 5 = -3, so the
        // "2" channel comes first.
        return sortOf(this) - sortOf(another);
    }

    /**
     * Turns channelSort into the ordering number. A null or non-numeric value makes
     * Integer.parseInt throw NumberFormatException and maps to Integer.MAX_VALUE / 2, which places
     * that channel after channels with ordinary numbers; for example, "3" against null gives 3 -
     * 1073741823, which is negative.
     */
    private static int sortOf(GoToBean bean) {
        try {
            return Integer.parseInt(bean.channelSort);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE / 2;
        }
    }
}
