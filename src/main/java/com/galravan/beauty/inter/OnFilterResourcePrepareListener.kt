/*
 * Callback for when filter resources are ready; FilterResourceLoader receives it.
 */
package com.galravan.beauty.inter

/**
 * 滤镜资源准备就绪监听
 */
interface OnFilterResourcePrepareListener {
    fun onFilterReady()
}
