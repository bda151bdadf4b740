/*
 * Fetches a license from the "/app/licence/get" endpoint, checks the server's "ec" code, passes
 * the encrypted "data" string to LicenseVerifier.parseLicense, and on a zero result stores the
 * payload and sets log state, feature switches and warp and filter levels. Each path through run
 * ends in one listener callback, and any Throwable, including a failed cast or a verifier
 * exception, is reported with code -1.
 */
package com.mm.beauty.license

import com.galravan.beauty.inter.OnAuthenticationStateListener
import com.galravan.beauty.model.AuthResult
import com.mm.beauty.api.CosmosApiClient
import com.mm.beauty.config.FeatureFlags
import com.mm.beauty.facewarp.PreferenceStore
import com.mm.beauty.warp2.WarpLevelManager
import com.mm.beauty.settings.LogStateChecker
import com.mm.beauty.settings.StringListChecker
import com.mm.beauty.filter5.FilterFactoryManager
import org.json.JSONObject

class LicenseFetchTask(private val listener: OnAuthenticationStateListener?) : Runnable {

    override fun run() {
        try {
            val apiClient = CosmosApiClient()
            val response = apiClient.requestApi("/app/licence/get", "10000")
            val jsonResponse = JSONObject(response)
            CosmosApiClient.onResponseReceived()
            // getInt throws JSONException when "ec" is missing, and the outer catch reports that
            // as -1.
            val code = jsonResponse.getInt("ec")
            if (code != 0) {
                CosmosApiClient.onRequestFailed()
                listener?.onResult(AuthResult(false, code, jsonResponse.optString("errmsg", "error")))
                return
            }
            CosmosApiClient.onRequestSucceeded()
            // A success code with no "data" field is reported as -1003 without calling the
            // verifier.
            if (!jsonResponse.has("data")) {
                listener?.onResult(AuthResult(false, -1003, "解密错误！"))
                return
            }
            CosmosApiClient.onRequestSucceeded()
            val data = jsonResponse.opt("data") as String
            val result = LicenseVerifier.parseLicense(data)
            // Only -1003 and -1007 get a message, so -1008 and 0 both yield an empty string.
            val errorMsg = when (result.code) {
                -1003 -> "校验失败"
                -1007 -> "已过期"
                else -> ""
            }
            if (result.code == 0) {
                CosmosApiClient.onLicenseVerified()
                // The encrypted payload is stored, not the decrypted JSON.
                PreferenceStore.putString("mzip", data)
                val license = result.lisence
                // A missing "mmSwitch" defaults to 1, so logging stays on unless the license sets
                // another value.
                val logEnabled = license.optInt("mmSwitch", 1) == 1
                val logChecker = LogStateChecker()
                PreferenceStore.putBoolean("key_log_state", logEnabled)
                FeatureFlags.objectSwitch = logChecker
                // The level is -1 when the license carried none.
                WarpLevelManager.setLevel(result.level)
                FilterFactoryManager.setLevel(result.level)
                val stringListChecker = StringListChecker()
                // This produces the single entry "mm_inner_beau".
                stringListChecker.allowedValues = listOf("beau").map { "mm_inner_$it" }.toMutableList()
                FeatureFlags.stringSwitch = stringListChecker
            }
            // Success is derived only from the code, so the flag is true exactly when the verifier
            // returned 0.
            listener?.onResult(AuthResult(result.code == 0, result.code, errorMsg))
        } catch (e: Throwable) {
            e.printStackTrace()
            listener?.onResult(AuthResult(false, -1, e.message))
        }
    }
}
