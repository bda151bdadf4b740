/*
 * A source filter that pushes each frame's index, size and computer-vision result down to its
 * targets.
 */
package com.mm.beauty.render3

import com.galravan.beauty.model.MMRenderFrameParams
import com.mm.beauty.cv.CvResult
import com.mm.beauty.cv.CvResultListener
import com.mm.beauty.filter2.Filter

/**
 * 处理帧顺序的滤镜
 */
class RenderFilter : Filter(), CvResultListener {
    /**
     * Order matters: the index and size are set and the result is forwarded before targets are
     * told about the new index.
     */
    fun updateFrame(index: Int, frameParams: MMRenderFrameParams, cvResult: CvResult) {
        currentIndex = index
        setWidth(frameParams.filterWidth)
        setHeight(frameParams.filterHeight)
        applyCvResult(cvResult)
        notifyFilters()
    }

    public override fun notifyFilters() {
        synchronized(listLock) {
            for (target in targets) {
                // Null targets are skipped, and when currentIndex is 0 no target is notified at
                // all.
                if (target != null && currentIndex != 0) {
                    target.onIndexChanged(currentIndex, this, true)
                }
            }
        }
    }

    override fun applyCvResult(cvResult: CvResult?) {
        // Stores the result, which may be null, and forwards it under listLock only to targets
        // that implement CvResultListener.
        this.cvResult = cvResult
        synchronized(listLock) {
            for (target in targets) {
                if (target is CvResultListener) {
                    target.applyCvResult(cvResult)
                }
            }
        }
    }
}
