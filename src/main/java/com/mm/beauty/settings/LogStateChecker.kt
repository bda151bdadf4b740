/*
 * Answers every query with a log flag read from preferences at construction, defaulting to true,
 * and ignores the argument.
 */
package com.mm.beauty.settings

import com.mm.beauty.facewarp.PreferenceStore
import com.mm.beauty.license.Processor

class LogStateChecker : Processor<Any?, Boolean> {

    var logEnabled: Boolean = PreferenceStore.preferences.getBoolean("key_log_state", true)

    override fun process(p: Any?): Boolean {
        return logEnabled
    }
}
