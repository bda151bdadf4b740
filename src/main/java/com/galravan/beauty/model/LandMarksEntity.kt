package com.galravan.beauty.model

/**
 * Landmark table read from JSON: interleaved x,y pairs.
 */
class LandMarksEntity {
    /**
     * Null until set from JSON; point i is at indices 2i and 2i+1.
     */
    var landmarks: FloatArray? = null
}
