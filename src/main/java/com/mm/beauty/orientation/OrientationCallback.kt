package com.mm.beauty.orientation

/**
 * Holds the screen orientation in degrees (0, 90, 180 or 270), as the accelerometer last gave it.
 */
class OrientationCallback {
    /**
     * Volatile: the sensor callback writes it and other threads read it.
     */
    @Volatile
    var orientation = 0
}
