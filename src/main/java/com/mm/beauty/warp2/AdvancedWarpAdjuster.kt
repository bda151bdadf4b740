/*
 * Maps slider ids at the advanced level: each known id scales its value by the matching factor in
 * WarpDefaults and writes the result to one WarpParams field or setter, while unknown ids leave
 * params untouched.
 */
package com.mm.beauty.warp2

/**
 * 高级逻辑：各滑杆 id 按系数缩放后写入对应参数
 */
class AdvancedWarpAdjuster : WarpAdjuster {
    /**
     * Factors are read on every call, so changing WarpDefaults at runtime affects the next apply.
     * For example, thin_face at 1.0 with thinFaceFactor 0.7 stores 0.7, and eye_tilt at 0.6 with
     * eyeTiltFactor 0.5 stores 0.3.
     */
    override fun apply(params: WarpParams, id: String, value: Float) {
        // Slider ids and field names differ in places: jaw_shape writes chin_width_ and mouth_size
        // writes lip_size_.
        when (id) {
            "thin_face" -> params.mm_thin_face_ = value * WarpDefaults.thinFaceFactor
            "jaw_shape" -> params.chin_width_ = value * WarpDefaults.jawShapeFactor
            "chin_length" -> params.chin_length_ = value * WarpDefaults.chinLengthFactor
            "forehead" -> params.forehead_ud_ = value * WarpDefaults.foreheadFactor
            "shorten_face" -> params.short_face_ = value * WarpDefaults.shortenFaceFactor
            "face_width" -> params.face_width_ = value * WarpDefaults.faceWidthFactor
            "big_eye" -> params.eye_size_ = value * WarpDefaults.bigEyeFactor
            "eye_height" -> params.eyeHeight = value * WarpDefaults.eyeHeightFactor
            "eye_tilt" -> params.eye_tilt_ratio_ = value * WarpDefaults.eyeTiltFactor
            "eye_distance" -> params.eye_distance_ = value * WarpDefaults.eyeDistanceFactor
            "skin_smoothing_eyes" -> params.skinSmoothingEyes = value * WarpDefaults.skinSmoothingEyesFactor
            "nasolabial_folds" -> params.setNasolabialFolds(value * WarpDefaults.nasolabialFoldsFactor)
            "nose_lift" -> params.nose_lift_ = value * WarpDefaults.noseLiftFactor
            "nose_size" -> params.nose_size_ = value * WarpDefaults.noseSizeFactor
            "nose_width" -> params.nose_width_ = value * WarpDefaults.noseWidthFactor
            "nose_ridge_width" -> params.nose_ridge_width_ = value * WarpDefaults.noseRidgeWidthFactor
            "nose_tip_size" -> params.nose_tip_size_ = value * WarpDefaults.noseTipSizeFactor
            "lip_thickness" -> params.lip_thickness_ = value * WarpDefaults.lipThicknessFactor
            "mouth_size" -> params.lip_size_ = value * WarpDefaults.mouthSizeFactor
            else -> {
            }
        }
    }
}
