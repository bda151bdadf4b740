/*
 * Sets up the file-log library once, then sends log writes and forced uploads to it under one
 * instance name. The object's init block runs on first access, so the first writeLog or
 * forceUpload call installs the helper with app, device and common info before doing its own work.
 * After that, both methods do nothing while the shared object switch returns false. LogUploader
 * hands uploads to the default uploader and logs each result.
 */
package com.mm.beauty.mmfile

import com.galravan.beauty.CosmosBeautySDK
import com.galravan.mdlog.MDLog
import com.galravan.mmfile.DefaultMMFileUploader
import com.galravan.mmfile.MMFileConfig
import com.galravan.mmfile.MMFileHelper
import com.galravan.mmfile.MMLogInfo
import com.mm.beauty.config.FeatureFlags
import com.mm.beauty.filter3.FilterUtils
import com.mm.mdata.MData
import com.mm.mmutil.app.AppContext
import org.json.JSONObject

object MMFileLogger {
    init {
        val commonList = ArrayList<String>(2).apply {
            add("common")
        }

        // The same mmuid is used as the device id and passed as both identifiers to LogUploader.
        val mmuid = MData.getMmuid(AppContext.getContext())
        MMFileHelper.install(
            MMFileConfig.Builder().apply {
                cacheDir(AppContext.getContext().filesDir.absolutePath)
                appId(CosmosBeautySDK.initConfig.appid)
                deviceId(mmuid)
                commonInfo(MMLogInfo(commonList, JSONObject().apply {
                    // If any put fails, the error is only logged, and the common info keeps just
                    // the fields added before the failure.
                    try {
                        put("useragent", FilterUtils.getUserAgent())
                        put("appId", CosmosBeautySDK.initConfig.appid)
                        put("deviceId", MData.getMmuid(AppContext.getContext()))
                        put("uid", CosmosBeautySDK.initConfig.uid)
                    } catch (e: Throwable) {
                        MDLog.printErrStackTrace("beauty-mmfile", e)
                    }
                }.toString()))
                logDir(AppContext.getContext().filesDir.absolutePath)
                uploader(LogUploader(mmuid, mmuid, CosmosBeautySDK.initConfig.appid))
                isCrypt(false)
                isCompress(true)
                logUploadStrategy(3600)
                filePrefix("beautymmlog_")
            }.build(),
            "mmbeau-sdk"
        ).let {
            MDLog.w("beauty-mmfile", "MMFileHelper install:$it")
        }
    }

    fun writeLog(body: String) {
        if (FeatureFlags.objectSwitch.process(null)) {
            MMFileHelper.write("mmbeau-sdk", body)
        }
    }

    fun forceUpload() {
        if (FeatureFlags.objectSwitch.process(null)) {
            MMFileHelper.forceUploadMMFile("mmbeau-sdk")
        }
    }

    class LogUploader(
        deviceId: String?,
        mmuid: String?,
        appId: String?
    ) : DefaultMMFileUploader(mmuid, appId) {
        /**
         * Returns the parent's result unchanged; logging it at error level is the only addition.
         */
        override fun upload(file: String): Boolean =
            super.upload(file).also {
                MDLog.e("beauty-mmfile", "upload Log result:%b", it)
            }
    }
}
