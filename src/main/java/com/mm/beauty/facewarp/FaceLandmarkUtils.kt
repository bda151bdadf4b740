/*
 * Lazily parses triangulation assets into the cached fields below and turns landmark arrays into
 * the coordinate layouts a renderer consumes. normalizeCoords and toClipSpace take planar input
 * (all x values, then all y values) and write interleaved x,y pairs. buildTriangleVertices reads
 * interleaved pairs per mesh vertex and pairs each with template coordinates from the matching
 * index asset. applyWarpDeformation instead works on planar pixel landmarks, and it only deforms
 * once mesh104 has been loaded by an earlier buildTriangleVertices or loadMesh104 call. All caches
 * are plain object fields shared by every caller.
 */
package com.mm.beauty.facewarp

import android.graphics.PointF
import com.galravan.beauty.model.LandMarksEntity
import com.mm.beauty.face.FaceDataBlock
import com.mm.beauty.json.GsonUtils
import com.mm.mmutil.app.AppContext
import java.io.InputStreamReader

/**
 * Utility for face meshing and triangle region mapping.
 *
 * Converts detected 104/137 facial landmarks into triangle meshes,
 * aligned with predefined topology and region index mappings.
 */
object FaceLandmarkUtils {

    /**
     * Parsed mesh assets, filled by loadMesh104 and loadMesh137 and reused for as long as they are
     * non-null.
     */
    var mesh104: FaceDataBlock? = null
    var mesh137: FaceDataBlock? = null
    /**
     * Index assets filled by getLandmarkIndices or loadIndices104; a null or empty JSON string
     * leaves the field null, so the read is repeated on the next call.
     */
    var indices104: LandMarksEntity? = null
    var indices137: LandMarksEntity? = null
    var lipIndices: LandMarksEntity? = null

    @JvmStatic
    fun buildTriangleVertices(
        landmarks104: FloatArray,
        type: Int,
        reuse: Array<FloatArray>?
    ): Array<FloatArray> {
        val mesh: FaceDataBlock?

        when (type) {
            // Type 1 and any unknown type use the 104-point mesh; types 2 and 3 share the
            // 137-point mesh but get different index assets from getLandmarkIndices.
            1 -> {
                loadMesh104()
                mesh = mesh104
            }
            2, 3 -> {
                loadMesh137()
                mesh = mesh137
            }
            else -> {
                loadMesh104()
                mesh = mesh104
            }
        }

        val indices = getLandmarkIndices(type)
        // A failed asset load yields an empty array rather than an exception, so callers must
        // check the size before taking result[0].
        if (mesh == null || indices == null) return emptyArray()

        val triangleRefs = mesh.indices!!
        // A reused array must hold at least three FloatArrays of length 2 * triangleRefs.size; it
        // is not resized, and shorter arrays make the writes below go out of bounds.
        val result = reuse ?: Array(3) { FloatArray(triangleRefs.size * 2) }

        val uvCoords = result[0]  // 映射到 [-1, 1] 的顶点坐标
        val positions = result[1] // 原始关键点坐标
        val targets = result[2]   // 模板中的目标坐标

        for (i in triangleRefs.indices) {
            // Each mesh entry is a landmark number, and landmarks104 is read as interleaved x,y
            // pairs, so entry 5 reads elements 10 and 11.
            val ptIndex = 2 * triangleRefs[i]

            // 1. 获取当前关键点坐标
            val pixelX = landmarks104[ptIndex]
            val pixelY = landmarks104[ptIndex + 1]

            // 2. 该顶点在模板中的参考索引
            val refIndex = triangleRefs[i].toInt()

            // 3. 填充 positions (原始坐标)
            positions[2 * i] = pixelX
            positions[2 * i + 1] = pixelY

            // 4. 填充 uvCoords (归一化坐标 [-1, 1])
            uvCoords[2 * i] = 2f * pixelX - 1f
            // Maps 0..1 onto -1..1: x 0.25 gives -0.5, and x 1 gives 1.
            uvCoords[2 * i + 1] = 2f * pixelY - 1f

            // Template coordinates come from the same landmark number in the index asset, so its
            // landmarks array must cover every number the mesh references.
            targets[2 * i] = indices.landmarks!![refIndex * 2]
            targets[2 * i + 1] = indices.landmarks!![refIndex * 2 + 1]
        }

        return result
    }


    /**
     * Normalize points to [0, 1] in X and 1-Y unified coordinates.
     */
    @JvmStatic
    fun normalizeCoords(
        landmarks: FloatArray,
        width: Int,
        height: Int,
        reuse: FloatArray?
    ): FloatArray {
        val result = reuse ?: FloatArray(landmarks.size)
        // Planar input: the first half holds x and the second half holds y; with an odd size the
        // last value is ignored.
        val half = landmarks.size / 2

        landmarks.forEachIndexed { index, x ->
            if (index < half) {
                val y = landmarks[index + half]
                val normX = x / width
                // Example with width 720 and height 1280: point (360, 320) gives (0.5, 0.75); y is
                // flipped, so the bottom of the image becomes 0. A zero width or height yields
                // infinite or NaN values.
                val normY = 1f - y / height
                result[2 * index] = normX
                result[2 * index + 1] = normY
            }
        }
        return result
    }

    /**
     * Convert points to clip space [-1, 1] in X and -1..1 in Y axis.
     */
    fun toClipSpace(
        landmarks: FloatArray,
        width: Int,
        height: Int,
        reuse: FloatArray?
    ): FloatArray {
        val result = reuse ?: FloatArray(landmarks.size)
        val half = landmarks.size / 2

        for (i in 0 until half) {
            val x = landmarks[i] / width * 2f - 1f
            val y = landmarks[i + half] / height * 2f - 1f
            result[2 * i] = x
            // Same planar input as normalizeCoords; y is negated so the top of the image maps to
            // +1. Example with width 720 and height 1280: point (360, 320) gives (0, 0.5).
            result[2 * i + 1] = -y
        }

        return result
    }

    /**
     * Lazy-load landmark index mapping.
     */
    fun getLandmarkIndices(type: Int): LandMarksEntity? {
        return when (type) {
            1 -> {
                loadIndices104()
                indices104
            }
            2 -> {
                // The asset is read only while the field is null, so a successful parse happens
                // once.
                if (indices137 == null) {
                    val json = AssetUtils.readString(
                        AppContext.getContext(),
                        "triangulation/face_resource_indices_137.json"
                    )
                    if (!json.isNullOrEmpty()){
                        indices137 = GsonUtils.fromJson(json, LandMarksEntity::class.java)
                    }
                }
                indices137
            }
            // Type 3 returns the lip and teeth index asset, which buildTriangleVertices pairs with
            // the 137-point mesh.
            3 -> {
                if (lipIndices == null) {
                    val json = AssetUtils.readString(
                        AppContext.getContext(),
                        "triangulation/lip_face_landmarks_teeth.json"
                    )
                    if (!json.isNullOrEmpty()){
                        lipIndices = GsonUtils.fromJson(json, LandMarksEntity::class.java)
                    }
                }
                lipIndices
            }
            else -> {
                loadIndices104()
                indices104
            }
        }
    }

    fun loadIndices104() {
        if (indices104 == null) {
            val json = AssetUtils.readString(
                AppContext.getContext(),
                "triangulation/face_resource_indices_104.json"
            )
            if (!json.isNullOrEmpty()){
                indices104 = GsonUtils.fromJson(json, LandMarksEntity::class.java)
            }
        }
    }

    fun loadMesh104() {
        if (mesh104 == null) {
            // assets.open throws if the file is missing; use closes the reader, and with it the
            // stream, once parsing ends.
            val inputStream = AppContext.getContext().assets.open("triangulation/face_104.json")
            InputStreamReader(inputStream).use { mesh104 = GsonUtils.gson.fromJson(it, FaceDataBlock::class.java) }
        }
    }

    fun loadMesh137() {
        if (mesh137 == null) {
            val inputStream = AppContext.getContext().assets.open("triangulation/face_137.json")
            InputStreamReader(inputStream).use { mesh137 = GsonUtils.gson.fromJson(it, FaceDataBlock::class.java) }
        }
    }


    fun applyWarpDeformation(srcX: FloatArray?, dstX: FloatArray?): FloatArray? {
        val mesh = mesh104
        // Returns the input array itself when mesh104 has not been loaded yet, so nothing is
        // deformed before a mesh load.
        if (srcX == null || srcX.isEmpty() || mesh == null) return srcX

        // These three mesh fields serve only as index bounds that decide which entries get blended
        // toward the center.
        val yOffset = mesh.vertexCount
        val midBoundary = mesh.triangleCount
        val outerBoundary = mesh.faceCount

        // 定义脸部中心
        val leftPoint = PointF(srcX[0], srcX[104])
        val rightPoint = PointF(srcX[18], srcX[122])
        val centerPoint = PointF(
            (leftPoint.x + rightPoint.x) / 2f,
            (leftPoint.y + rightPoint.y) / 2f
        )

        val result = dstX ?: FloatArray(srcX.size)

        for (i in srcX.indices) {
            val position = srcX[i]
            var displacement = position

            when {
                // 纵坐标
                i < yOffset || i > midBoundary -> {
                    if (i in (yOffset + outerBoundary)..(midBoundary + outerBoundary)) {
                        val vIndex = i - outerBoundary
                        val weight = getWeight(vIndex)
                        displacement = (weight * position + (1 - weight) * centerPoint.y).toFloat()
                    }
                }
                // 横坐标
                else -> {
                    val weight = getWeight(i)
                    // weight*p + (1-weight)*c equals c + weight*(p - c), so a weight above 1
                    // pushes the value away from the center. Example: weight 1.12, p 100, c 200
                    // gives 88.
                    displacement = (weight * position + (1 - weight) * centerPoint.x).toFloat()
                }
            }
            result[i] = displacement
        }
        return result
    }

    /**
     * Deformation weight for the given index.
     */
    fun getWeight(i: Int): Double {
        // Weights fall linearly from 1.12 at index 0 to 1.0 at 8, stay 1.0 at 9 and 10, and rise
        // back to 1.12 at 18. Indices below 0 or above 18 follow the same formulas and exceed
        // 1.12.
        val weightFactor = 0.12
        return when {
            i < 9 -> 1.0 + weightFactor * (1.0 - i / 8.0)
            i > 9 -> 1.0 + weightFactor * (1.0 - (18 - i) / 8.0)
            else -> 1.0
        }
    }
}
