/*
 * Reduces per-detector download results to one flag, stores it in LicenseState.valid, reports a
 * failure to ErrorReporter, and passes the flag to the optional listener.
 */
package com.mm.beauty.license

import com.galravan.beauty.inter.OnBeautyResourcePreparedListener
import com.immomo.cvcenter.interfaces.DetectorListener.OnDetectorPreparedListener
import com.mm.beauty.mmfile.ErrorReporter

internal class ResourcePreparedHandler(
    private val listener: OnBeautyResourcePreparedListener?
) : OnDetectorPreparedListener {
    override fun onPrepared(downloadResults: Map<Int, Boolean>) {
        // Ready only if there is at least one detector and all of them succeeded
        var result = downloadResults.isNotEmpty()
        for (entry in downloadResults.values) {
            // Once false, it stays false: for example, {1:true, 2:false, 3:true} gives false.
            result = if (result && entry) true else false
        }
        LicenseState.valid = result
        if (result.not()) {
            ErrorReporter.reportError(-1001, "CV 下载错误!")
        }
        listener?.onResult(result)
        if (!result) {
            ErrorReporter.reportError(-1001, "cv 下载错误")
        }
    }
}
