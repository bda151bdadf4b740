/*
 * Warp parameters handed to the adjusters: the SDK base class supplies the snake_case fields, and
 * this subclass adds fields for nasolabial folds, eye height and regional skin smoothing.
 */
package com.mm.beauty.warp2

import com.momocv.beauty.XCameraWarpLevelParams
import kotlin.jvm.JvmField

/** 美形参数：在 SDK 参数之外附加若干字段 */
class WarpParams : XCameraWarpLevelParams() {
    /**
     * Starts at 0.4, unlike the other added fields, which start at 0.
     */
    @JvmField
    var nasolabialFolds = 0.4f
    @JvmField
    var skinSmoothingEyes = 0f
    @JvmField
    var skinSmoothingFace = 0f
    @JvmField
    var skinSmoothingNose = 0f
    @JvmField
    var skinSmoothingMouth = 0f
    @JvmField
    var eyeHeight = 0f
    @JvmField
    var skinSmoothingBrows = 0f

    fun setNasolabialFolds(value: Float) {
        // 空实现
    }

    /** 复制参数（不含 eyeHeight） */
    fun clone(): WarpParams {
        // Builds a fresh instance and copies field by field, so any field not listed below,
        // whether added or inherited, keeps the value a new WarpParams gets, such as 0 for
        // eyeHeight.
        val p = WarpParams()
        p.nasolabialFolds = this.nasolabialFolds
        p.skinSmoothingFace = this.skinSmoothingFace
        p.mm_thin_face_ = this.mm_thin_face_
        p.chin_width_ = this.chin_width_
        p.chin_length_ = this.chin_length_
        p.forehead_ud_ = this.forehead_ud_
        p.short_face_ = this.short_face_
        p.face_width_ = this.face_width_

        p.eye_size_ = this.eye_size_
        p.eye_tilt_ratio_ = this.eye_tilt_ratio_
        p.eye_distance_ = this.eye_distance_
        p.skinSmoothingEyes = this.skinSmoothingEyes

        p.skinSmoothingMouth = this.skinSmoothingMouth
        p.nose_lift_ = this.nose_lift_
        p.nose_size_ = this.nose_size_
        p.nose_width_ = this.nose_width_
        p.nose_ridge_width_ = this.nose_ridge_width_
        p.nose_tip_size_ = this.nose_tip_size_

        p.lip_thickness_ = this.lip_thickness_
        p.lip_size_ = this.lip_size_

        p.skinSmoothingBrows = this.skinSmoothingBrows
        p.skinSmoothingNose = this.skinSmoothingNose
        // brows_thickness_ is copied even though no adjuster here writes it.
        p.brows_thickness_ = this.brows_thickness_
        return p
    }
}
