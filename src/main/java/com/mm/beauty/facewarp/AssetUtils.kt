package com.mm.beauty.facewarp

import android.content.Context
import java.io.IOException

object AssetUtils {
    /**
     * The asset's text, or null when it can't be read.
     */
    fun readString(context: Context, path: String): String? {
        return try {
            context.assets.open(path).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
