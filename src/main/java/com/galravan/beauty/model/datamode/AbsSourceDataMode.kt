/*
 * Describes a frame source: whether frames are mirrored and their rotation in degrees.
 */
package com.galravan.beauty.model.datamode

abstract class AbsSourceDataMode {

    abstract val isNeedFlip: Boolean

    abstract val cameraRotationDegree: Int
}
