/*
 * Fallback adjuster for unrecognised levels, which never modifies params.
 */
package com.mm.beauty.warp2

/**
 * 默认逻辑：不调整任何参数
 */
class NoopWarpAdjuster : WarpAdjuster {
    override fun apply(params: WarpParams, id: String, value: Float) {
    }
}
