package com.martin.ads.omoshiroilib.camera;

/**
 * Stand-in for Omoshiroi's CameraEngine. No camera device is opened; the engine keeps the flash
 * state the screen sets.
 */
public class CameraEngine {
    private boolean flashOn;

    /**
     * Turns the flash light on (true) or off (false).
     */
    public void openFlashLight(boolean on) {
        flashOn = on;
    }

    public void closeFlashLight() {
        flashOn = false;
    }

    public boolean isFlashOn() {
        return flashOn;
    }
}
