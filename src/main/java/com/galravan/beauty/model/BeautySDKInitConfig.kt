/*
 * Read-only SDK settings, built only through Builder because the constructor is private. appid is
 * required, while version code, version name and uid stay null unless set.
 * CosmosBeautySDK.checkParams rebuilds the config and fills null version fields from the installed
 * package.
 */
package com.galravan.beauty.model

/**
 * SDK 初始化配置
 */
class BeautySDKInitConfig private constructor(
    val appid: String,
    val userVersionCode: Int?,
    val userVersionName: String?,
    val uid: String?
) {

    /**
     * BeautySDKInitConfig Builder
     */
    class Builder constructor(val appid: String) {
        private var userVersionCode: Int? = null
        private var userVersionName: String? = null
        private var uid: String? = null

        fun setUserVersionCode(userVersionCode: Int?): Builder {
            this.userVersionCode = userVersionCode
            return this
        }

        fun setUid(uid: String?): Builder {
            this.uid = uid
            return this
        }


        fun setUserVersionName(userVersionName: String?): Builder {
            this.userVersionName = userVersionName
            return this
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        fun build(): BeautySDKInitConfig {
            return BeautySDKInitConfig(appid, userVersionCode, userVersionName, uid)
        }
    }
}
