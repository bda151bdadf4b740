/*
 * Per-slider multipliers that AdvancedWarpAdjuster applies to each value before storing it.
 */
package com.mm.beauty.warp2

import kotlin.jvm.JvmField

/**
 * 全局默认系数（可在运行时调节）
 */
object WarpDefaults {
    /**
     * Plain mutable fields, exposed to Java as statics: a factor of 1.0 passes the value through,
     * while 0.7 turns 1.0 into 0.7.
     */
    @JvmField
    var thinFaceFactor = 0.7f
    @JvmField
    var jawShapeFactor = 1.0f
    @JvmField
    var chinLengthFactor = 1.0f
    @JvmField
    var foreheadFactor = 1.0f
    @JvmField
    var shortenFaceFactor = 1.0f
    @JvmField
    var faceWidthFactor = 0.8f

    @JvmField
    var bigEyeFactor = 1.0f
    @JvmField
    var eyeHeightFactor = 1.0f
    /**
     * At 0.5, an eye_tilt value of 0.8 is stored as 0.4.
     */
    @JvmField
    var eyeTiltFactor = 0.5f
    @JvmField
    var eyeDistanceFactor = 1.0f
    @JvmField
    var skinSmoothingEyesFactor = 1.0f

    @JvmField
    var nasolabialFoldsFactor = 1.0f
    @JvmField
    var noseLiftFactor = 1.0f
    @JvmField
    var noseSizeFactor = 1.0f
    @JvmField
    var noseWidthFactor = 1.0f
    @JvmField
    var noseRidgeWidthFactor = 1.0f
    @JvmField
    var noseTipSizeFactor = 1.0f

    @JvmField
    var lipThicknessFactor = 0.8f
    @JvmField
    var mouthSizeFactor = 1.0f
}
