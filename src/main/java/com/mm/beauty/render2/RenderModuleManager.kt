/*
 * Owns the render pipeline, the face detector and parameters, and the registered modules, and
 * drives one frame at a time. Construction reports a basic log entry and wires the face parameters
 * into the model callback holder. prepare loads or requests the face models and, in camera mode,
 * hooks orientation sensor updates, which release undoes. renderFrame runs detection and then the
 * pipeline, and records the rendering thread so that destroyModuleChain refuses calls from other
 * threads. registerModule and unRegisterModule attach modules to the pipeline's root group, each
 * module at most once.
 */
package com.mm.beauty.render2

import android.hardware.SensorManager
import android.util.Log
import com.galravan.beauty.Constants
import com.galravan.beauty.model.MMRenderFrameParams
import com.galravan.beauty.module.IMMRenderModuleManager
import com.galravan.beauty.module.IModule
import com.immomo.resdownloader.manager.ModelResourceManager
import com.mm.beauty.beautymodule.BeautyModule
import com.mm.beauty.callback.FilterStateListener
import com.mm.beauty.render.RenderPipeline
import com.mm.beauty.config.FeatureFlags
import com.mm.beauty.faceadjust.FaceBeautyParams
import com.mm.beauty.cv.CvResult
import com.mm.beauty.mmfile.ErrorReporter
import com.mm.beauty.mmfile.MMFileLogger
import com.mm.beauty.model.ModelCallbackHolder
import com.mm.beauty.model.ModelResourceCallback
import com.mm.beauty.orientation.OrientationCallback
import com.mm.beauty.orientation.ScreenOrientationManager
import com.mm.mmutil.app.AppContext
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * IMMRenderModuleManager 实现
 */
class RenderModuleManager : IMMRenderModuleManager {

    /**
     * Created on first use by rendering, destroying or registering.
     */
    private val filterChainOperatorLazy = lazy {
        RenderPipeline()
    }

    /**
     * One instance serves as detector in renderFrame, as model target in prepare and as face
     * controller of a registered beauty module.
     */
    private val faceBeautyModule = FaceBeautyParams()
    private val faceCallbackHolder = ModelCallbackHolder()
    private val modulesLazy = lazy {
        CopyOnWriteArrayList<IModule>()
    }
    private var orientationCallback: OrientationCallback? = null

    //是否处在相机场景
    private var isCameraMode = true

    //渲染线程检测
    private var renderThreadID: Long = 0

    init {
        //上传基本信息
        ErrorReporter.run {
            // Skipped entirely when the reporter is disabled.
            if (!this.isDisabled()) {
                val reportJson = JSONObject()
                reportJson.put("logType", 1)
                this.reportJson(reportJson)
            }
        }
        // Set here so that prepare finds a callback and loads models into this instance.
        faceCallbackHolder.callback = faceBeautyModule
    }

    override fun prepare(isCameraMode: Boolean) {
        this.isCameraMode = isCameraMode
        if (faceCallbackHolder.callback != null) {
            val faceAlignModel =
                ModelResourceManager.getInstance().getResource("mmcv_android_fa_model")
            val detectModel =
                ModelResourceManager.getInstance().getResource("mmcv_android_facedetect_model")
            // Both model files must exist on disk; otherwise both names are requested and the
            // result arrives through the callback holder.
            if (detectModel != null && detectModel.exists() && faceAlignModel != null && faceAlignModel.exists()) {
                faceCallbackHolder.callback?.let {
                    (it as FaceBeautyParams).setModel(faceAlignModel.absolutePath, detectModel.absolutePath)
                }
            } else {
                ModelResourceManager.getInstance().loadSource(
                    ModelResourceCallback(faceCallbackHolder), "mmcv_android_fa_model",
                    "mmcv_android_facedetect_model"
                )
            }
        }

        if (isCameraMode) {
            // 注册方向变化监听
            orientationCallback = OrientationCallback()
            ScreenOrientationManager.getInstance(AppContext.getContext()).run {
                // The orientation callback is only set when both sensor and sensor manager are
                // available.
                if (this.sensor != null && this.sensorManager != null) {
                    this.callback = orientationCallback
                }

                // isRegistered keeps repeated prepare calls from registering the listener twice.
                if (!isRegistered) {
                    val sensor =  this.sensor
                    val sensorManager = this.sensorManager
                    if (sensor != null && sensorManager != null) {
                        isRegistered = true
                        sensorManager.registerListener(listener,
                            sensor,
                            SensorManager.SENSOR_DELAY_UI
                        )
                    }
                }
            }
        }
    }

    override fun release() {
        // Uses the mode from the last prepare call.
        if (isCameraMode) {
            ScreenOrientationManager.getInstance(AppContext.getContext()).run {
                if (this.isRegistered) {
                    unregister()
                }
            }
            ScreenOrientationManager.instance?.clear()
        }
        // objectSwitch is called with null.
        if (FeatureFlags.objectSwitch.process(null)) {
            MMFileLogger.forceUpload()
        }
    }

    @Synchronized
    override fun destroyModuleChain() {
        // While renderThreadID is 0, any thread may destroy; after a frame, only the rendering
        // thread may.
        if (renderThreadID != 0L && Thread.currentThread().id != renderThreadID) {
            ErrorReporter.reportError(Constants.ClientErrorCode.DestroyThreadError, "未在渲染线程调用 destroyModuleChain")
            throw IllegalThreadStateException("需要在渲染线程调用！")
        }

        // Reset so the next renderFrame records a fresh thread.
        renderThreadID = 0L
        filterChainOperatorLazy.value.rootGroup.release()
    }

    override fun renderFrame(inputTexture: Int, renderFrameParams: MMRenderFrameParams): Int {
        val innerBeautyEnabled = if (FeatureFlags.stringSwitch != null) {
            FeatureFlags.stringSwitch!!.process("mm_inner_beau")
        } else {
            false
        }
        if (!innerBeautyEnabled) {
            return inputTexture
        }
        // A thread change is only logged; the new thread is then adopted.
        if (renderThreadID != 0L && renderThreadID != Thread.currentThread().id) {
            Log.e("beauty-render", "和上一次渲染线程 ID 不一致，请检查逻辑")
        }

        renderThreadID = Thread.currentThread().id

        val result: CvResult?

        try {
            // Orientation is 0 outside camera mode or before prepare created the callback.
            val orientation = if (isCameraMode && orientationCallback != null) orientationCallback!!.orientation else 0
            result = faceBeautyModule.detect(renderFrameParams, orientation)
            // No detection result returns the input unchanged without running the pipeline.
            if (result == null) {
                return inputTexture
            }
            filterChainOperatorLazy.value.render(inputTexture, renderFrameParams, result)
        } catch (th: Throwable) {
            // Any throwable from detection or the pipeline is reported, and the input texture is
            // returned.
            ErrorReporter.reportError(Constants.ClientErrorCode.RenderError, th.message)
            return inputTexture
        }

        // The pipeline's end filter index is the output texture.
        return filterChainOperatorLazy.value.modulesEndFilter.index
    }

    @Synchronized
    override fun registerModule(module: IModule) {
        if (!modulesLazy.value.contains(module)) {
            // Any FilterStateListener is cast to BeautyModule, so it must be one.
            if (module is FilterStateListener) {
                (module as BeautyModule).bindFaceController(faceBeautyModule)
            }

            // Attached before it is listed; the contains check makes a repeated registration a
            // no-op.
            module.innerChainAdd(filterChainOperatorLazy.value.rootGroup)
            modulesLazy.value.add(module)
        }
    }

    @Synchronized
    override fun unRegisterModule(module: IModule) {
        // Modules that were never registered are ignored.
        if (modulesLazy.value.contains(module)) {
            module.innerChainRemove(filterChainOperatorLazy.value.rootGroup)
            modulesLazy.value.remove(module)
        }
    }
}
