/*
 * Holds fixed values: the request path for fetching a licence, the client error codes from -1001
 * to -1008, and the four right-angle rotations in degrees.
 */
package com.galravan.beauty

class Constants {
    interface NetAction {
        companion object {
            const val Authentication = "/app/licence/get"
        }
    }

    /**
     * The codes are all negative, so they can't clash with zero or positive codes;
     * requestAuthentication reports NoNetError (-1006) in a failed AuthResult when no network is
     * available.
     */
    interface ClientErrorCode {
        companion object {
            // 特效资源下载失败
            const val CVDownloadError = -1001
            // 鉴权失败
            const val AuthError = -1002
            // 鉴权解密失败
            const val AuthDecodeError = -1003
            // 销毁线程失败
            const val DestroyThreadError = -1004
            // 渲染错误
            const val RenderError = -1005
            // 无网络
            const val NoNetError = -1006
            // 已过期
            const val Expired = -1007
            // 无美颜鉴权
            const val NoBeautyAuth = -1008
        }
    }

    interface RotationDegree {
        companion object {
            const val Degree0 = 0
            const val Degree90 = 90
            const val Degree180 = 180
            const val Degree270 = 270
        }
    }
}
