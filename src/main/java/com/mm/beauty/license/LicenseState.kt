/*
 * Process-wide readiness flag; null until ResourcePreparedHandler records a result.
 */
package com.mm.beauty.license

object LicenseState {
    @JvmField
    var valid: Boolean? = null
}
