/*
 * A filter that records the latest frame index passed to onIndexChanged, starting from its
 * inherited currentIndex.
 */
package com.mm.beauty.filter2

import com.mm.beauty.render.RenderContext

class IndexedFilter : Filter() {
    @JvmField
    var index = currentIndex

    override fun onIndexChanged(index: Int, context: RenderContext?, force: Boolean) {
        this.index = index
    }
}
