/*
 * Holds one face's landmark arrays, Euler angles, warp levels and image size as mutable fields
 * that other classes read and write. Only the triangle vertex property computes anything, and it
 * rebuilds its value from the 104-point normalized landmarks.
 */
package com.mm.beauty.face

import com.mm.beauty.facewarp.FaceLandmarkUtils
import com.mm.beauty.warp2.WarpParams

class FaceData {
    @JvmField
    var warpedLandmarks: FloatArray? = null
    @JvmField
    var landmarks137: FloatArray? = null
    var eulerAngles: FloatArray? = null
    @JvmField
    var clipLandmarks104: FloatArray? = null
    @JvmField
    var clipLandmarks137: FloatArray? = null

    var featurePoints: FloatArray? = null

    @JvmField
    var normalizedLandmarks104: FloatArray? = null

    var normalizedLandmarks137: FloatArray? = null

    /**
     * Each read rebuilds the vertices from normalizedLandmarks104 and passes the previous array in.
     * Without them, the last stored value is returned unchanged.
     */
    var triangleVertices: Array<FloatArray>? = null
        get() {
            // The mutable property is copied to a local so that the null check holds for the call
            // below.
            val landmarks = this.normalizedLandmarks104
            if (landmarks != null) {
                field = FaceLandmarkUtils.buildTriangleVertices(landmarks, 1, field)
            }
            return field
        }

    @JvmField
    var warpLevels: WarpParams = WarpParams()

    var warpInfo: FaceWarpInfo? = null

    @JvmField
    var imageWidth = 0

    @JvmField
    var imageHeight: Int = 0
}
