/*
 * Builds a fixed filter graph for each instance. A RenderFilter receives each frame and targets a
 * FilterChain that starts with a BeautyFilter, and an IndexedFilter is added to that chain as its
 * end. render only pushes the texture id, frame params and CV result into the input filter.
 */
package com.mm.beauty.render

import com.galravan.beauty.model.MMRenderFrameParams
import com.mm.beauty.cv.CvResult
import com.mm.beauty.filter2.FilterChain
import com.mm.beauty.filter2.IndexedFilter
import com.mm.beauty.pipeline.BeautyFilter
import com.mm.beauty.render3.RenderFilter

class RenderPipeline {
    /**
     * The lazies are forced by the getters in init, so all three filters exist once construction
     * finishes.
     */
    private val rootGroupLazy = lazy { FilterChain(listOf(BeautyFilter())) }
    private val headerTextureInputFilterLazy = lazy { RenderFilter() }
    private val modulesEndFilterLazy = lazy { IndexedFilter() }

    val rootGroup: FilterChain get() = rootGroupLazy.value
    private val headerTextureInputFilter: RenderFilter get() = headerTextureInputFilterLazy.value
    val modulesEndFilter: IndexedFilter get() = modulesEndFilterLazy.value

    init {
        // Input filter feeds the root group, which ends with the modules end filter
        headerTextureInputFilter.addTarget(rootGroup)
        rootGroup.addFilter(modulesEndFilter)
    }

    fun render(textureId: Int, params: MMRenderFrameParams, cvResult: CvResult) {
        headerTextureInputFilter.updateFrame(textureId, params, cvResult)
    }
}
