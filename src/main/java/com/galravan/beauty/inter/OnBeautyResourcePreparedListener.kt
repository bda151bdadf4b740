package com.galravan.beauty.inter

/**
 * 美颜资源准备结果监听
 */
interface OnBeautyResourcePreparedListener {
    /**
     * True when the detector resources are ready to use.
     */
    fun onResult(result: Boolean)
}
