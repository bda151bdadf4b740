/*
 * Builds the beauty pipeline as a fixed chain of five filters, run in this order: face-shape
 * adjustment, skin smoothing, whitening, ruddiness and a LUT filter. The last filter feeds back
 * into this group as its output. setFilterParam routes a named strength to one of these filters,
 * and any name it does not recognise becomes a face-shape warp level. Each computer-vision result
 * first updates a lazily created FaceWarpProcessor, then reaches every filter that listens for
 * such results, and finally passes the cached per-face parameters to the LUT filter. Filters
 * queued in pendingFilters are released on the next index change or on release.
 */
package com.mm.beauty.pipeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.mm.beauty.cv.CvResult
import com.mm.beauty.cv.CvResultListener
import com.mm.beauty.facewarp.FaceWarpProcessor
import com.mm.beauty.filter2.BaseFilterGroup
import com.mm.beauty.filter2.Filter
import com.mm.beauty.render.RenderContext
import com.mm.beauty.shader.BeautyPipeline
import com.mm.beauty.warp.FaceShapeRenderer
import com.mm.beauty.whitening.WhiteningFilter
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 美颜滤镜组, 包含调整,美肤,美白,红润
 */
open class BeautyFilterGroup(context: Context) : BaseFilterGroup() {
    @JvmField
    var filters: MutableList<Filter> = CopyOnWriteArrayList()

    //美颜调整过滤器
    @JvmField
    var adjustFilter: FaceShapeRenderer

    // 红润过滤器 , 使用Lut滤镜的方式实现
    lateinit var ruddyFilter: RuddyFilter

    // 美白过滤器
    lateinit var whiteningFilter: WhiteningFilter

    @JvmField
    var pendingFilters: MutableList<Filter> = CopyOnWriteArrayList<Filter>()

    // 美肤
    lateinit var skinSmoothFilter: BeautyPipeline

    @JvmField
    var warpProcessor: FaceWarpProcessor? = null

    // 滤镜
    lateinit var lutFilter: LutFilter

    //region  美颜
    open fun setFilterParam(name: String?, value: Float) {
        // Three names select the colour filters; every other name, including null, goes to the
        // shape renderer as a warp key.
        if (name == "skin_whitening") {
            whiteningFilter.whiteningLevel = value
        } else if (name == "skin_smooth") {
            val filter = skinSmoothFilter.outputFilter
            // The smoothing output filter may be null, and in that case the value is silently
            // dropped.
            filter?.smoothLevel = value
        } else if (name == "ruddy") {
            ruddyFilter.intensity = value
        } else {
            // A zero value is replaced by 0.01, so setFilterParam(name, 0f) stores a warp level of
            // 0.01 rather than 0.
            if (value == 0f) {
                adjustFilter.setWarpLevel(name, 0.01f)
            } else {
                adjustFilter.setWarpLevel(name, value)
            }
        }
    }


    //endregion

    init {
        this.adjustFilter = FaceShapeRenderer()
        // Sets the shape renderer's face limit to one.
        adjustFilter.maxFaceCount = 1

        //region 2 红润
        ruddyFilter = RuddyFilter()
        ruddyFilter.context = context
        ruddyFilter.lutFileName = "hani_filter_lookup_hana_alice.png"
        ruddyFilter.enabled = true
        // Ruddiness starts enabled but at zero intensity until setFilterParam with "ruddy" sets a
        // value.
        ruddyFilter.intensity = 0F
        //endregion

        //region 3 美白
        var curveBitmap: Bitmap? = null  //加载曲线图
        // If an asset is missing or unreadable, the code only prints the stack trace and leaves
        // the bitmap null; use closes the stream in both cases.
        try {
            context.assets.open("cax_color_enhancement_curve.png").use {
                curveBitmap = BitmapFactory.decodeStream(it)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        var lutBitmap: Bitmap? = null  // 加载查找图
        try {
            context.assets.open("cax_color_enhancement_lookup.png").use {
                lutBitmap = BitmapFactory.decodeStream(it)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }


        whiteningFilter = WhiteningFilter()
        whiteningFilter.curveBitmap = curveBitmap
        whiteningFilter.lookupBitmap = lutBitmap
        if (curveBitmap != null && lutBitmap != null) {
            whiteningFilter.enabled = true //仅当两张资源图都加载成功时开启
        }
        //endregion

        //region 4美肤
        skinSmoothFilter = BeautyPipeline()
        //endregion

        //region 5 滤镜
        lutFilter = LutFilter()
        //endregion

        val filters = arrayListOf<Filter>(
            adjustFilter,      //调整
            skinSmoothFilter,  //美肤
            whiteningFilter,   //美白
            ruddyFilter,       //红润
            lutFilter          //滤镜
        )

        // Turns the list into a linear chain: each filter is prepared and then attached as a
        // target of the filter before it.
        val filtersCount = filters.size
        // The list always holds five entries here, so this check always passes.
        if (filtersCount > 0) {
            val firstFilter = filters.get(0)
            val lastFilter = filters.get(filtersCount - 1)
            // The first filter receives the group's input, and the last one is registered as its
            // output below.
            setFirstFilter(firstFilter)
            var preFilter: RenderContext? = null
            for (i in 0 until filtersCount) {
                val currentFilter = filters.get(i)
                currentFilter.prepare()
                if (preFilter != null) {
                    preFilter.addTarget(currentFilter)
                }
                // Only the middle filters, at indexes 1 to 3 of 0 to 4, go through addFilter; the
                // first and last are registered by setFirstFilter and setLastFilter instead.
                if (i > 0 && i < filtersCount - 1) {
                    addFilter(currentFilter)
                }
                preFilter = currentFilter
            }
            // Targeting this group routes the LUT filter's output back into the group.
            lastFilter.addTarget(this)
            setLastFilter(lastFilter)
            // Keeps the same five filters so applyCvResult can iterate them; CopyOnWriteArrayList
            // lets that iteration run while another thread modifies the list.
            this.filters.addAll(filters)
        }
    }

    override fun applyCvResult(cvResult: CvResult) {
        // Creates the warp processor on the first result and reuses it for every result after
        // that.
        var processor = warpProcessor
        if (processor == null) {
            processor = FaceWarpProcessor()
            warpProcessor = processor
        }

        // Warp parameters are updated from the adjust filter's shape level before any filter sees
        // the result.
        processor.updateWarpParams(cvResult, adjustFilter.shapeLevel, null)
        val values = processor.faceParamsCache.values
        val size = filters.size
        for (i in 0..<size) {
            val filter = filters.get(i)
            // Only filters that implement CvResultListener are notified; all others are skipped.
            if (filter is CvResultListener) {
                filter.applyCvResult(cvResult)
            }
        }

        // The LUT filter receives the processor's per-face parameters only after all listeners
        // have run.
        lutFilter.updateFaces(values)
    }

    override fun onIndexChanged(index: Int, renderContext: RenderContext?, newData: Boolean) {
        super.onIndexChanged(index, renderContext, newData)
        // After the parent has handled the index change, queued filters are released and the queue
        // is emptied, so each one is released only once.
        if (pendingFilters.size > 0) {
            for (filter in pendingFilters) {
                filter.release()
            }
            pendingFilters.clear()
        }
    }

    /**
     * Synchronized, so two concurrent calls cannot run this body at the same time.
     */
    @Synchronized
    override fun release() {
        super.release()
        if (pendingFilters.size > 0) {
            for (filter in pendingFilters) {
                filter.release()
            }

            pendingFilters.clear()
        }

        // Keeps the processor object but clears its cached faces and count, so the next
        // applyCvResult reuses it from an empty state.
        val processor = warpProcessor
        if (processor != null) {
            processor.faceParamsCache.clear()
            processor.faceCount = 0
        }
    }
}
