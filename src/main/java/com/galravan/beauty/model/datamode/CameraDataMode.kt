/*
 * Camera frame source: frames from the front camera report that they need flipping, and the
 * rotation is whatever the constructor was given.
 */
package com.galravan.beauty.model.datamode

class CameraDataMode : AbsSourceDataMode{

    val isFrontCamera: Boolean
    override val cameraRotationDegree: Int

    constructor(isFrontCamera: Boolean, cameraRotationDegree: Int) {
        this.isFrontCamera = isFrontCamera
        this.cameraRotationDegree = cameraRotationDegree
    }

    override val isNeedFlip: Boolean
        get() = isFrontCamera
}
