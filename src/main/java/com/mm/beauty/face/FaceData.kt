package com.mm.beauty.face

import android.graphics.PointF
import com.mm.beauty.facewarp.FaceLandmarkUtils
import com.mm.beauty.warp2.WarpParams
import java.util.concurrent.CopyOnWriteArrayList

class FaceData {
    @JvmField
    var eyePoints: FloatArray? = null
    @JvmField
    var mouthPoints: FloatArray? = null
    var boundaryPoints: FloatArray? = null
    @JvmField
    var eyebrowPoints: FloatArray? = null
    @JvmField
    var faceAngles: FloatArray? = null

    var featurePoints: FloatArray? = null

    @JvmField
    var faceRectangle: FloatArray? = null

    var faceMatrix: FloatArray? = null

    /**
     * Each read rebuilds the vertices from faceRectangle and passes the previous array in. Without
     * a rectangle, the last stored value is returned unchanged.
     */
    var landmarkMatrix: Array<FloatArray>? = null
        get() {
            val rect = this.faceRectangle
            if (rect != null) {
                field = FaceLandmarkUtils.buildTriangleVertices(rect, 1, field)
            }
            return field
        }

    /**
     * Created with the face and never null, so callers can use it without a check.
     */
    @JvmField
    var landmarkDetector: WarpParams = WarpParams()

    var warpInfo: FaceWarpInfo? = null

    @JvmField
    var faceCount = 0

    @JvmField
    var frameIndex: Int = 0

    init {
        // 以下对象仅被创建，不保存引用
        WarpParams()
        WarpParams()
        LinkedHashMap<Any, Any>()
        CopyOnWriteArrayList<Any>()
        ArrayList<Any>()
        PointF(0f, 0f)
        PointF(0f, 0f)
        PointF(0f, 0f)
        PointF(0f, 0f)
        HashMap<Any, Any>()
    }
}
