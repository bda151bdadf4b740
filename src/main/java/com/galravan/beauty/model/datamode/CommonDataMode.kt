/*
 * Fixed source description that is never flipped and always reports rotation 0.
 */
package com.galravan.beauty.model.datamode

class CommonDataMode : AbsSourceDataMode {

    constructor()

    override val isNeedFlip: Boolean
        get() = false

    override val cameraRotationDegree: Int
        get() = 0
}
