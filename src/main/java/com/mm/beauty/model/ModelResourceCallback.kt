/*
 * When a resource download succeeds, it looks up the face-alignment and face-detection model files
 * in ModelResourceManager. If both files exist on disk, it passes their absolute paths to the
 * receiver stored in the shared holder. The receiver is cast to FaceBeautyParams before setModel
 * is called. If either file is missing, an error is logged instead.
 */
package com.mm.beauty.model

import com.galravan.mdlog.MDLog
import com.immomo.resdownloader.ResourceCallbackAdapter
import com.immomo.resdownloader.manager.ModelResourceManager
import com.mm.beauty.faceadjust.FaceBeautyParams

class ModelResourceCallback(@JvmField val callbackHolder: com.mm.beauty.model.ModelCallbackHolder) : ResourceCallbackAdapter() {
    
    override fun onSuccess() {
        // Returns early when no receiver is set, so the files are not looked up for no one.
        callbackHolder.callback ?: return

        val resourceManager = ModelResourceManager.getInstance()
        val faceAlignModel = resourceManager.getResource("mmcv_android_fa_model")
        val detectModel = resourceManager.getResource("mmcv_android_facedetect_model")

        // 同时校验两个本地文件是否存在
        if (detectModel != null && detectModel.exists() && 
            faceAlignModel != null && faceAlignModel.exists()) {
            // Reads the holder again because the field is a mutable var and could be cleared after
            // the first check.
            val callback = callbackHolder.callback
            if (callback != null) {
                (callback as FaceBeautyParams).setModel(
                    faceAlignModel.absolutePath,
                    detectModel.absolutePath
                )
            }
        } else {
            MDLog.e("CVCENTER_", "MMCV模型加载失败")
        }
    }
}
