package com.martin.ads.omoshiroilib.flyu.hardcode;

import android.app.Activity;

/**
 * Stand-in for Omoshiroi's FaceU HardCodeHelper, which unpacks the face-sticker resources shipped
 * in the library's assets. The stand-in ships no such resources, so there is nothing to unpack.
 */
public class HardCodeHelper {
    public static void decompressAllResource(Activity activity) {
    }
}
