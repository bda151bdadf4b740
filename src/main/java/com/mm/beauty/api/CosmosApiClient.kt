/*
 * Sends one licence API call and returns the raw response text. requestApi gathers the device id,
 * app id, request type and the SHA-1 fingerprint of the app's first signing certificate. It
 * encrypts them as JSON through MMEncrypt and posts the result synchronously with OkHttp.
 * CosmosBeautySDK.initConfig must be set before any call. The device id is cached on the instance
 * after it is first read. The companion object supplies the JSON key names and logging hooks for
 * the licence flow.
 */
package com.mm.beauty.api

import android.content.pm.PackageManager
import android.text.TextUtils
import com.galravan.beauty.CosmosBeautySDK
import com.galravan.mdlog.MDLog
import com.galravan.mmenc.jni.MMEncrypt
import com.google.gson.JsonObject
import com.mm.beauty.filter3.FilterUtils
import com.mm.mdata.MData
import com.mm.mmutil.app.AppContext
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit

class CosmosApiClient {

    /**
     * The key getters return fixed JSON field names, and the on* hooks only write log lines under
     * the "cosmos-beauty-api" tag.
     */
    companion object{

        fun getDataKey(): String{
            return "data"
        }

        fun getErrorCodeKey(): String{
            return "ec"
        }

        fun getErrorMsgKey(): String{
            return "errmsg"
        }

        fun getMzipKey(): String{
            return "mzip"
        }

        fun onResponseReceived() {
            MDLog.i("cosmos-beauty-api", "licence response received")
        }

        fun onRequestFailed() {
            MDLog.w("cosmos-beauty-api", "licence request refused")
        }

        fun onRequestSucceeded() {
            MDLog.i("cosmos-beauty-api", "licence request accepted")
        }

        fun onLicenseVerified() {
            MDLog.i("cosmos-beauty-api", "licence verified")
        }
    }

    /**
     * Both timeouts are in seconds: a response may stall for 5 seconds between reads, while
     * sending the body may take up to 15 seconds.
     */
    private val readTimeout = 5
    private val writeTimeout = 15
    private val httpClient = OkHttpClient.Builder()
        .writeTimeout(writeTimeout.toLong(), TimeUnit.SECONDS)
        .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
        .build()

    /**
     * Left empty until the first request. It is fetched again on any later call for as long as
     * MData returns an empty id.
     */
    private var deviceId: String = ""

    fun requestApi(action: String, type: String): String {
        // Fails before any network or package lookup, because appid is read from initConfig in
        // several places below.
        if (CosmosBeautySDK.initConfig == null)
            throw IllegalStateException("need call CosmosBeautySDK.init!!!")

        val paramMap = HashMap<String, String>(4)
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = MData.getMmuid(AppContext.getContext())
        }
        paramMap["deviceId"] = deviceId
        paramMap["appId"] = CosmosBeautySDK.initConfig.appid
        paramMap["type"] = type

        //keystoreSha1
        val pi = AppContext.getContext().packageManager
            .getPackageInfo(
                AppContext.getContext().packageName,
                PackageManager.GET_SIGNATURES
            )
        // Only the first signature is hashed. SHA-1 always produces 20 bytes, so the loop below
        // runs exactly 20 times.
        val certificates = pi.signatures[0].toByteArray()
        val sha1Bytes = MessageDigest.getInstance("SHA1").digest(certificates)
        val sha1Sign = StringBuilder()

        for (i in sha1Bytes.indices) {
            // The mask turns signed bytes into 0 to 255. For example, byte -1 gives 255, which
            // becomes "FF", and byte 10 becomes "A", which is padded to "0A".
            val hex = Integer.toHexString(sha1Bytes[i].toInt() and 0xff).toUpperCase(Locale.US)
            if (hex.length == 1) {
                sha1Sign.append("0")
            }
            sha1Sign.append(hex)
            sha1Sign.append(":")
        }
        var signStr = sha1Sign.toString()
        // Drops the trailing colon, leaving 20 hex pairs in 59 characters, such as "0A:FF:...".
        signStr = signStr.substring(0, signStr.length - 1)
        paramMap["keystoreSha1"] = signStr

        MDLog.i("cosmos-beauty-api", "action: %s request：%s", action, paramMap)

        val paramObj = JSONObject()
        paramMap.keys.forEach {
            paramObj.put(it, paramMap[it])
        }

        // The app id is the first argument to encrypt. The encrypted parameters travel under the
        // "mzip" key, with appId also sent in plain text next to them.
        val paramBytes = MMEncrypt.getInstance().encrypt(CosmosBeautySDK.initConfig.appid, paramObj.toString())
        val reqJson =  JsonObject()
        reqJson.addProperty(getMzipKey(), paramBytes)
        reqJson.addProperty("appId", CosmosBeautySDK.initConfig.appid)

        val requestBody = RequestBody.create(MediaType.parse("application/json"), reqJson.toString())

        // The endpoint is the base, taken from a JVM system property or a built-in default,
        // followed directly by action. action therefore needs its own leading slash if one is
        // required.
        val rawApi = System.getProperty("cosmos.api.base", "https://api.example/isv/v1")
        val request = Request.Builder()
            .url(rawApi + action).post(requestBody)
            .addHeader("User-Agent", FilterUtils.getUserAgent())
            .addHeader("appId", CosmosBeautySDK.initConfig.appid)
            .build()

        val call: Call = httpClient.newCall(request)

        // execute() blocks the calling thread until the response arrives or a timeout throws.
        val response = call.execute()
        // The whole body is decoded as UTF-8 and returned whatever the HTTP status.
        val result = String(response.body().bytes(), Charset.forName("UTF-8"))

        MDLog.i("cosmos-beauty-api", "action: %s response：%s", action, result)
        return result
    }

}
