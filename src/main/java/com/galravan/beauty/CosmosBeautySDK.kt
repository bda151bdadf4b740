/*
 * Entry point of the SDK. init rebuilds the config, enables toasts, stores the global context and
 * initializes CVCenter, then starts business authentication, beauty resource preparation and
 * filter resource loading, in that order. The rebuilt config is kept in the lateinit initConfig,
 * which SdkConfigImpl reads for the app id; reading it before init throws. Authentication and
 * filter loading run through ThreadUtils.execute, while beauty preparation either answers its
 * listener at once or hands off to CVCenter.prepareDetector. The object also creates new render,
 * filter and beauty modules on request and switches MDLog logging on or off.
 */
package com.galravan.beauty

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import com.galravan.beauty.inter.OnAuthenticationStateListener
import com.galravan.beauty.inter.OnBeautyResourcePreparedListener
import com.galravan.beauty.inter.OnFilterResourcePrepareListener
import com.galravan.beauty.model.AuthResult
import com.galravan.beauty.model.BeautySDKInitConfig
import com.galravan.beauty.module.IMMRenderModuleManager
import com.galravan.beauty.module.beauty.IBeautyModule
import com.galravan.beauty.module.filter.IFilterModule
import com.galravan.mdlog.MDLog
import com.galravan.mdlog.XLogImpl
import com.immomo.cvcenter.CVCenter
import com.mm.beauty.auth.AuthStateForwarder
import com.mm.beauty.license.LicenseFetchTask
import com.mm.beauty.license.LicenseState
import com.mm.beauty.license.ResourcePreparedHandler
import com.mm.beauty.filter3.FilterResourceLoader
import com.mm.beauty.render2.RenderModuleManager
import com.mm.beauty.filter.FilterModule
import com.mm.beauty.beautymodule.BeautyModule
import com.mm.mmutil.NetUtils
import com.mm.mmutil.app.AppContext
import com.mm.mmutil.task.ThreadUtils
import com.mm.mmutil.toast.Toaster

object CosmosBeautySDK {

    /**
     * SDK 初始化配置
     */
    lateinit var initConfig: BeautySDKInitConfig

    private fun initCV() {
        // This reads the context stored by AppContext, so AppContext.init must run first; init
        // calls them in that order.
        CVCenter.getInstance().init(AppContext.getContext(), SdkConfigImpl())
    }

    /**
     * Rebuilds the config, keeping appid and uid as given and filling a missing version code or
     * name from the installed package of context. If the package can't be found, the code falls
     * back to -1 and the name to an empty string.
     */
    private fun checkParams(context: Context, beautySDKInitConfig: BeautySDKInitConfig): BeautySDKInitConfig {
        val paramsBuilder = BeautySDKInitConfig.Builder(appid = beautySDKInitConfig.appid)
            .setUid(beautySDKInitConfig.uid)
            .setUserVersionCode(beautySDKInitConfig.userVersionCode ?: run {
                var versionCode = -1
                try {
                    val packageManager: PackageManager = context.packageManager
                    val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
                    // Only NameNotFoundException is caught here, so any other exception from
                    // getPackageInfo propagates out of init.
                    versionCode = packageInfo.versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                versionCode
            })
            .setUserVersionName(beautySDKInitConfig.userVersionName ?: run {
                var versionName = ""
                try {
                    val packageManager: PackageManager = context.packageManager
                    val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                    versionName = packageInfo.versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                versionName
            })
        return paramsBuilder.build()
    }

    /**
     * 初始化函数
     */
    fun init(context: Context, beautySDKInitConfig: BeautySDKInitConfig) {
        // No listeners are passed, so the results of authentication and of beauty and filter
        // preparation are not reported to the caller.
        init(context, beautySDKInitConfig, null, null, null)
    }

    fun init(
        context: Context,
        beautySDKInitConfig: BeautySDKInitConfig,
        authenticationStateListener: OnAuthenticationStateListener?,
        onBeautyResourcePreparedListener: OnBeautyResourcePreparedListener? = null,
        onFilterResourcePrepareListener: OnFilterResourcePrepareListener? = null
    ) {
        // Every call below gets this application context rather than the context passed in.
        // initConfig is set before initCV hands SdkConfigImpl to CVCenter, because
        // SdkConfigImpl.getAppId reads initConfig.
        val applicationContext = context.applicationContext
        // SDK 初始化配置 检查
        initConfig = checkParams(applicationContext, beautySDKInitConfig)

        // 初始化 toast
        Toaster.doEnable(applicationContext)

        // 初始化全局上下文
        AppContext.init(applicationContext)

        // CV 初始化
        initCV()

        // 业务鉴权
        requestAuthentication(authenticationStateListener)

        // 加载美颜鉴权文件
        prepareBeautyResource(onBeautyResourcePreparedListener)

        // 加载滤镜资源
        prepareFilterResource(applicationContext, onFilterResourcePrepareListener)
    }

    /************************************ 滤镜 *******************************************/

    /**
     *  初始化滤镜资源
     */
    fun prepareFilterResource(context: Context, onFilterResourcePrepareListener: OnFilterResourcePrepareListener?) {
        // The loader runs through ThreadUtils with the same first argument, 2, that
        // requestAuthentication uses; the optional listener goes to the loader.
        ThreadUtils.execute(2, FilterResourceLoader(context, onFilterResourcePrepareListener))
    }

    /************************************ 美颜 *******************************************/

    /**
     * CV 鉴权模块
     */
    fun prepareBeautyResource(onBeautyResourcePreparedListener: OnBeautyResourcePreparedListener? = null) {
        // Without a network, the listener gets false at once and neither the cached state nor
        // CVCenter is consulted; the listener is optional, so with null this branch does nothing.
        if (!NetUtils.isNetworkAvailable()) {
            onBeautyResourcePreparedListener?.onResult(false)
        } else {
            // A non-null value, true or false, goes straight to the listener; only null leads to
            // prepareDetector, whose result reaches the listener through ResourcePreparedHandler.
            val isAuth = LicenseState.valid
            if (isAuth != null) {
                onBeautyResourcePreparedListener?.onResult(isAuth)
            } else {
                // 触发检测器资源准备，结果回调给 OnBeautyResourcePreparedListener
                CVCenter.getInstance().prepareDetector(ResourcePreparedHandler(onBeautyResourcePreparedListener), 1)
            }
        }
    }

    /************************************ 鉴权模块 *******************************************/
    /**
     * 业务鉴权
     */
    fun requestAuthentication(listener: OnAuthenticationStateListener?) {
        // 包装用户提供的鉴权监听
        val listenerForward = AuthStateForwarder(listener)

        // 判断网络是否可用
        if (!NetUtils.isNetworkAvailable()) {
            // With no network, the failure goes out at once on the calling thread, through the
            // same forwarder the background task would use.
            listenerForward.onResult(AuthResult(false, Constants.ClientErrorCode.NoNetError, "无网络"))
        } else {
            // 业务鉴权
            val loader = LicenseFetchTask(listenerForward)
            // LicenseFetchTask reports through the forwarder, so the caller's listener is reached
            // the same way on both paths, even when it is null.
            ThreadUtils.execute(2, loader)
        }
    }

    /**************************************************************************************************** open api ***********************************************************************************************/
    /**
     *  创建模块
     */
    fun createRenderModuleManager(): IMMRenderModuleManager {
        // Each call returns a new instance, and the SDK object keeps no reference to it.
        return RenderModuleManager()
    }

    fun createFilterModule(): IFilterModule {
        // A new FilterModule is returned on every call.
        return FilterModule()
    }

    fun createBeautyModule(): IBeautyModule {
        // A new BeautyModule is returned on every call.
        return BeautyModule()
    }

    /**
     * 日志控制
     */
    fun openLogcat(path: String? = null) {
        // The XLogImpl file logger is set up only for a non-null, non-empty path; stack info,
        // console output and level 0 are applied in either case.
        if (!TextUtils.isEmpty(path)) {
            XLogImpl.open(
                true,
                0,
                null,
                path, "mdlog_"
            )
            // The maximum appender file size is set to 300 * 1024 = 307200.
            XLogImpl.appenderSetMaxFileSize(300 * 1024)
            MDLog.setLogImp(XLogImpl())
        }
        MDLog.setOpenStackInfo(true)
        MDLog.setConsoleLogOpen(true)
        MDLog.setLevel(0)
    }

    /**
     * This turns console output off and sets level 7, but it leaves stack info and any XLogImpl
     * file logger from openLogcat as they were.
     */
    fun closeLogcat() {
        MDLog.setConsoleLogOpen(false)
        MDLog.setLevel(7)
    }
}
