/*
 * Holds the success flag, code and message of an authentication attempt.
 */
package com.galravan.beauty.model

/**
 * 鉴权结果
 */
class AuthResult(val isSucceed : Boolean, val code : Int, val msg : String?) {
    override fun toString(): String {
        return "AuthResult(state=$isSucceed, code=$code, msg='$msg')"
    }
}
