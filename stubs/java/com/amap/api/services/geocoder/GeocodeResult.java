package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's geocoding result; this app only runs reverse geocoding, so none is produced.
 */
public class GeocodeResult {
}
