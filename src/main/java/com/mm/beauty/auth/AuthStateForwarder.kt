/*
 * Wraps an optional authentication listener and forwards each AuthResult to it. On a failed
 * result, it also sends an error code and the result's message to ErrorReporter.
 */
package com.mm.beauty.auth

import com.galravan.beauty.Constants
import com.galravan.beauty.inter.OnAuthenticationStateListener
import com.galravan.beauty.model.AuthResult
import com.mm.beauty.mmfile.ErrorReporter

class AuthStateForwarder(val delegate: OnAuthenticationStateListener?) : OnAuthenticationStateListener {
    override fun onResult(result: AuthResult) {
        // The delegate is notified before any reporting happens. When it is null, nothing is
        // forwarded, but failures are still reported.
        delegate?.onResult(result)
        result.also {
            if(!it.isSucceed){
                // A decode failure is reported as is, any other failure as an auth error
                ErrorReporter.reportError(
                    if (it.code == Constants.ClientErrorCode.AuthDecodeError) Constants.ClientErrorCode.AuthDecodeError
                    else Constants.ClientErrorCode.AuthError,
                    it.msg)
            }
        }
    }

}
