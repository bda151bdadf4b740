/*
 * Decrypts a license with the app id, then checks it in order: JSON parse, the app-binding hash,
 * the type, and the expiry. The result code is 0 on success, -1007 when expired, -1008 for another
 * type, and -1003 for parse, hash or missing-key failures.
 */
package com.mm.beauty.license

import android.text.TextUtils
import com.galravan.beauty.CosmosBeautySDK
import com.galravan.mmenc.jni.MMEncrypt
import com.mm.beauty.facewarp.HexUtils
import com.mm.mmutil.app.AppContext
import org.json.JSONException
import org.json.JSONObject
import java.security.MessageDigest

object LicenseVerifier {
    class LicenseResult {
        var code: Int = 0
        var level: Int = -1
        /**
         * Assigned only when the decrypted text parses, so reading it after a -1003 parse failure
         * throws.
         */
        lateinit var lisence: JSONObject
    }

    fun parseLicense(jsonData: String): LicenseResult {
        val result = LicenseResult()
        val decrypted = MMEncrypt.getInstance().decrypt(
            CosmosBeautySDK.initConfig.appid, jsonData
        )
        val decryptedObj: JSONObject
        val storedHash: Any
        try {
            decryptedObj = JSONObject(decrypted)
            result.lisence = decryptedObj
            // JSONObject's get throws on a missing key, so a missing "sha256" also yields -1003.
            storedHash = decryptedObj["sha256"]
        } catch (e: JSONException) {
            e.printStackTrace()
            result.code = -1003
            return result.also { it.code = -1003 }
        }
        // The licence is bound to this app: SHA-256 of package name + app id
        val hashInput = AppContext.getPackageName() + CosmosBeautySDK.initConfig.appid
        val hashBytes = try {
            MessageDigest.getInstance("SHA-256").run {
                update(hashInput.toByteArray())
                digest()
            }
        } catch (e: Exception) {
            // A digest failure becomes null, and the elvis operator turns it into -1003.
            null
        } ?: return result.apply { code = -1003 }
        try {
            // A stored value that is not a string never equals the hex string.
            if (storedHash != HexUtils.bytesToHex(hashBytes)) {
                result.code = -1003
                return result
            }
            // A missing "type" throws JSONException and reaches the -1003 fallthrough below.
            val type = decryptedObj["type"]
            if (type == null) {
                result.code = -1003
                return result
            }
            if (type == "10000") {
                // expire_buf must be a string of epoch milliseconds; a cast or toLong failure is
                // not caught here and propagates to the caller.
                val expireStr = decryptedObj["expire_buf"] as String
                if (System.currentTimeMillis() < expireStr.toLong()) {
                    // A missing "level" throws JSONException, so even an unexpired license then
                    // ends as -1003.
                    val levelStr = decryptedObj["level"].toString()
                    if (!TextUtils.isEmpty(levelStr)) {
                        result.level = levelStr.toInt()
                    }
                    result.code = 0
                } else {
                    result.code = -1007
                }
            } else {
                result.code = -1008
            }
            return result
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Reached only after a JSONException in the checks above.
        result.code = -1003
        return result
    }
}
