package com.galravan.beauty.inter

import com.galravan.beauty.model.AuthResult

/**
 * 业务鉴权结果监听
 */
interface OnAuthenticationStateListener {
    /**
     * Called once per authentication request, on the caller's thread without network and on the
     * background thread otherwise.
     */
    fun onResult(result: AuthResult)
}
