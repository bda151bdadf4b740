/*
 * Gives the downloader config the app id from CosmosBeautySDK.initConfig.
 */
package com.galravan.beauty

import com.immomo.resdownloader.utils.SDKConfig

class SdkConfigImpl : SDKConfig() {
    override fun getAppId(): String {
        return CosmosBeautySDK.initConfig.appid
    }
}
