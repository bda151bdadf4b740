/*
 * Builds JSON error records and sends them to the file log, but only when the shared object switch
 * allows it. reportError puts the code, the message and an optional description into an object and
 * passes it to reportJson. reportJson stamps the record, prints it through MDLog and writes it
 * with MMFileLogger.writeLog.
 */
package com.mm.beauty.mmfile

import android.text.TextUtils
import com.galravan.mdlog.MDLog
import com.mm.beauty.config.FeatureFlags
import org.json.JSONException
import org.json.JSONObject

object ErrorReporter {
    fun reportError(errorCode: Int, errorMsg: String?, customDescribe: String? = null) {
        if (isDisabled()) {
            return
        }
        val json = JSONObject()
        try {
            // The code is stored as a string, so 404 becomes "404".
            json.put("errorCode", errorCode.toString())
            json.put("errorMsg", errorMsg)
            json.put("logType", 2)

            if (!TextUtils.isEmpty(customDescribe)) {
                json.put("customDescribe", customDescribe)
            }

            reportJson(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun reportJson(jsonObject: JSONObject) {
        if (isDisabled()) {
            return
        }

        // Changes the caller's object in place and replaces any existing perfStatType value.
        jsonObject.put("perfStatType", 11)
        val jsonStr = jsonObject.toString()
        MDLog.i("beauty-mmfile", jsonStr)
        MMFileLogger.writeLog(jsonStr)
    }

    fun isDisabled() = !FeatureFlags.objectSwitch.process(null)
}
