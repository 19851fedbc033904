package com.amap.api.services.help;

/**
 * Stand-in for AMap's input tip query: the typed keyword and the city it is meant in.
 */
public class InputtipsQuery {

    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
