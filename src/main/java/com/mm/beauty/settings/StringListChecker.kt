package com.mm.beauty.settings

import com.mm.beauty.license.Processor

class StringListChecker : Processor<String?, Boolean> {
    var allowedValues: MutableList<String>? = null

    /**
     * A null argument fails the cast. With no list set, the answer is false.
     */
    override fun process(p: String?): Boolean {
        val value = p as String
        return allowedValues?.contains(value) ?: false
    }
}
