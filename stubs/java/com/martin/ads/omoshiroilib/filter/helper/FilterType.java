package com.martin.ads.omoshiroilib.filter.helper;

/**
 * Stand-in for Omoshiroi's camera FilterType (the app's build of the library): the live camera
 * filters CameraAndVideoActivity offers.
 */
public enum FilterType {
    NONE,
    BEAUTIFY_A,
    NATURE,
    CLEAN,
    SWEETY,
    LOLITA,
    SUNSET
}
