package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's reverse geocoded address ("" for what the geocoder didn't give).
 */
public class RegeocodeAddress {

    private final String formatAddress;
    private final String city;

    RegeocodeAddress(String formatAddress, String city) {
        this.formatAddress = formatAddress == null ? "" : formatAddress;
        this.city = city == null ? "" : city;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }
}
