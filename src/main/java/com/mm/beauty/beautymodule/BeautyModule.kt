/*
 * Routes beauty slider values into this filter group and into face-shape parameters, and decides
 * for each frame how rendering goes on. The face-shape path needs bindFaceController first;
 * RenderModuleManager does this when it registers the module. onIndexChanged reads the
 * "mm_inner_beau" switch on every call. When it is on, the base group handles the frame; when it
 * is off, the frame's face parameters and CV result are applied here and the index is passed on to
 * the targets. innerChainAdd and innerChainRemove attach or detach this group on the given chain
 * operator.
 */
package com.mm.beauty.beautymodule

import com.galravan.beauty.module.beauty.IBeautyModule
import com.galravan.beauty.module.beauty.SimpleBeautyType
import com.galravan.beauty.module.beauty.SmartBeautyType
import com.mm.beauty.callback.FilterStateListener
import com.mm.beauty.callback.ModelReadyListener
import com.mm.beauty.common.Marker
import com.mm.beauty.config.FeatureFlags
import com.mm.beauty.faceadjust.FaceBeautyParams
import com.mm.beauty.filter2.FilterChainAdapter
import com.mm.beauty.pipeline.BeautyFilterGroup
import com.mm.beauty.render.RenderContext
import com.mm.mmutil.app.AppContext

/**
 * IBeautyModule 实现
 */
class BeautyModule : BeautyFilterGroup(AppContext.getContext()), IBeautyModule, FilterStateListener {
    /**
     * Null until bindFaceController runs; while it is null, BIG_EYE and THIN_FACE only set the
     * filter parameter.
     */
    var faceController : ModelReadyListener? = null

    override fun setValue(type: SimpleBeautyType, value: Float) {
        when (type) {
            // The bound controller is cast to FaceBeautyParams, so it must be one for these two
            // types.
            SimpleBeautyType.BIG_EYE -> faceController?.let {
                (it as FaceBeautyParams).eyeLevel = value
            }
            SimpleBeautyType.THIN_FACE -> faceController?.let {
                (it as FaceBeautyParams).faceLevel = value
            }
            else -> {}
        }
        // Runs for every type, including BIG_EYE and THIN_FACE, after any face controller update.
        setFilterParam(type.type, value)
    }

    /**
     * Smart types never touch the face controller.
     */
    override fun setValue(type: SmartBeautyType, value: Float) {
        setFilterParam(type.type, value)
    }

    fun bindFaceController(cvFaceAdjustController: ModelReadyListener) {
        faceController = cvFaceAdjustController
    }

    override fun onIndexChanged(inputId : Int, renderContext: RenderContext?, isSourceTexture: Boolean) {
        // A missing string switch counts as disabled.
        val useDefaultPipeline = if (FeatureFlags.stringSwitch != null) {
            FeatureFlags.stringSwitch!!.process("mm_inner_beau")
        } else {
            false
        }
        if (useDefaultPipeline){
            super.onIndexChanged(inputId, renderContext, isSourceTexture)
        } else {
            // A null render context does nothing, and the targets are not notified either.
            renderContext?.let { context ->
                applyFaceParams(context.faceParams)
                // Face parameters and the CV result are applied before any target sees this index.
                applyCvResult(context.cvResult)
                // The listener list is walked under listLock, so registration done under the
                // same lock cannot change it mid-iteration.
                synchronized(listLock) {
                    targets.forEach{
                        // This group is passed as the render context, so targets read its state,
                        // not the incoming context.
                        it.onIndexChanged(inputId, this, isSourceTexture)
                    }
                }
            }
        }
    }

    init {
        // Runs at construction and is skipped when adjustFilter is null.
        adjustFilter?.warpType = 10
    }

    /**
     * The operator must be a FilterChainAdapter or the cast throws.
     */
    override fun innerChainAdd(filterChainModifyOperator: Marker) {
        (filterChainModifyOperator as FilterChainAdapter).attach(this)
    }

    override fun innerChainRemove(filterChainModifyOperator: Marker) {
        (filterChainModifyOperator as FilterChainAdapter).detach(this)
    }
}
