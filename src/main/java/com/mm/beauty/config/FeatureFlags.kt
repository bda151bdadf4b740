/*
 * Holds process-wide switches that callers can replace; @Volatile makes each reassignment visible
 * across threads.
 */
package com.mm.beauty.config

import com.mm.beauty.license.Processor
import com.mm.beauty.settings.LogStateChecker

object FeatureFlags {
    @Volatile
    var stringSwitch: Processor<String?, Boolean>? = null

    @Volatile
    var objectSwitch: Processor<Any?, Boolean> = LogStateChecker()
}
