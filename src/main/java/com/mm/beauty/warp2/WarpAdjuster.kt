/*
 * Contract for applying one slider id and its value to a WarpParams in place.
 */
package com.mm.beauty.warp2

/**
 * 美形适配器接口
 */
interface WarpAdjuster {
    fun apply(params: WarpParams, id: String, value: Float)
}
