/*
 * Basic-level adjuster: thin_face and big_eye are stored unscaled, without the WarpDefaults
 * factors, so thin_face 1.0 stays 1.0.
 */
package com.mm.beauty.warp2

/**
 * 基础逻辑：只处理瘦脸和大眼，直接写入原值
 */
class BasicWarpAdjuster : WarpAdjuster {
    override fun apply(params: WarpParams, id: String, value: Float) {
        when (id) {
            "thin_face" -> params.mm_thin_face_ = value
            "big_eye" -> params.eye_size_ = value
            /** 其他 id 忽略 */
            else -> Unit
        }
    }
}
