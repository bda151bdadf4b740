package com.mm.beauty.facewarp

import com.momocv.beauty.BeautyWarpParams
import com.mm.beauty.cv.CvResult
import com.mm.beauty.effect.IntensityParams
import com.mm.beauty.face.FaceData
import com.mm.beauty.face.FaceWarpInfo
import com.mm.beauty.warp2.WarpParams
import java.util.concurrent.ConcurrentHashMap

/**
 * Applies warp distortion to face landmarks for visual effects.
 */
class FaceWarpProcessor {
    val warpParams = BeautyWarpParams()
    var faceCount = 0

    // Cache of recent face data indexed by tracking ID
    var faceParamsCache = ConcurrentHashMap<Int, FaceData>()

    fun updateWarpParams(
        mmcvInfo: CvResult,
        faceBeautyParams: WarpParams,
        intensityParams: IntensityParams?,
    ) {
        // Invalidate when number of faces changed
        if (mmcvInfo.faceResult == null || mmcvInfo.faceCount() == 0 || faceCount != mmcvInfo.faceCount()) {
            faceParamsCache.clear()
            faceCount = 0
        }

        // ==== Pre-cache face parameters ====
        if (faceCount != mmcvInfo.faceCount()) {
            // Only the first face is cached, keyed by its tracking id.
            val face = mmcvInfo.faceResult.facesinfo_[0]
            if (face != null) {
                val data = FaceData()
                data.featurePoints = face.landmarks_104_
                data.mouthPoints = face.landmarks_137_
                data.boundaryPoints = face.euler_angles_

                // At 90 or 270 degrees the frame is sideways, so width and height are swapped
                // before normalising.
                val flip = mmcvInfo.rotation % 90 == 0 && mmcvInfo.rotation % 180 != 0
                data.faceCount = if (flip) mmcvInfo.height else mmcvInfo.width
                data.frameIndex = if (flip) mmcvInfo.width else mmcvInfo.height

                // Convert landmarks to clip space
                data.eyebrowPoints = FaceLandmarkUtils.toClipSpace(
                    data.featurePoints!!,
                    data.faceCount,
                    data.frameIndex,
                    data.eyebrowPoints
                )
                if (data.mouthPoints != null) {
                    data.faceAngles = FaceLandmarkUtils.toClipSpace(
                        data.mouthPoints!!,
                        data.faceCount,
                        data.frameIndex,
                        data.faceAngles
                    )
                    data.faceMatrix = FaceLandmarkUtils.normalizeCoords(
                        data.mouthPoints!!,
                        data.faceCount,
                        data.frameIndex,
                        data.faceMatrix
                    )
                }
                data.faceRectangle = FaceLandmarkUtils.normalizeCoords(
                    data.featurePoints!!,
                    data.faceCount,
                    data.frameIndex,
                    data.faceRectangle
                )
                faceParamsCache[face.tracking_id_] = data
            }

            faceCount = mmcvInfo.faceCount()
        }

        // ==== Prepare real-time warp parameters ====
        val faces = mmcvInfo.faceResult?.facesinfo_
        // With no faces the warp params keep their previous values.
        if (mmcvInfo.faceResult == null || mmcvInfo.faceCount() == 0 || faces.isNullOrEmpty()) {
            return
        }

        warpParams.image_width_ = mmcvInfo.width
        warpParams.image_height_ = mmcvInfo.height
        warpParams.is_stable_ = false
        warpParams.multifaces_switch_ = true
        warpParams.fliped_show_ = mmcvInfo.flipShow
        warpParams.warp_type_ = 10
        warpParams.restore_degree_ = mmcvInfo.rotation
        warpParams.rotate_degree_ = mmcvInfo.rotation
        warpParams.face_warp_gradual_switch_ = true
        // Single-element arrays: only the first face is written below.
        warpParams.warp_level_group_ = arrayOfNulls(1)
        warpParams.landmarks104_ = arrayOfNulls(1)
        warpParams.euler_angle_ = arrayOfNulls(1)

        var dispWidth = mmcvInfo.width
        var dispHeight = mmcvInfo.height
        if (mmcvInfo.rotation % 90 == 0 && mmcvInfo.rotation % 180 != 0) {
            val temp = dispHeight
            dispHeight = dispWidth
            dispWidth = temp
        }

        val current = mmcvInfo.faceResult.facesinfo_[0]
        val trackId = current.tracking_id_
        // A face whose tracking id is not cached gets a fresh FaceData, so its reused buffers are
        // allocated anew.
        val data = faceParamsCache[trackId] ?: FaceData()

        data.apply {
            landmarkDetector = faceBeautyParams
            warpInfo = FaceWarpInfo()
            featurePoints = current.landmarks_104_
            mouthPoints = current.landmarks_137_
            boundaryPoints = current.euler_angles_
        }

        faces[0].face_rect_

        // Convert landmarks of the current face to clip space
        data.apply {
            eyebrowPoints = FaceLandmarkUtils.toClipSpace(
                featurePoints!!,
                dispWidth,
                dispHeight,
                eyebrowPoints
            )
            if (mouthPoints != null) {
                faceAngles = FaceLandmarkUtils.toClipSpace(
                    mouthPoints!!,
                    dispWidth,
                    dispHeight,
                    faceAngles
                )
                faceMatrix = FaceLandmarkUtils.normalizeCoords(
                    mouthPoints!!,
                    dispWidth,
                    dispHeight,
                    faceMatrix
                )
            }

            faceRectangle = FaceLandmarkUtils.normalizeCoords(
                featurePoints!!,
                dispWidth,
                dispHeight,
                faceRectangle
            )
            // Uses the raw 104 landmarks, not the clip-space copies, and the result is stored as
            // the landmarks sent to the warp.
            eyePoints = FaceLandmarkUtils.applyWarpDeformation(current.landmarks_104_, eyePoints)
        }

        warpParams.apply {
            // Apply landmarks & params
            landmarks104_[0] = data.eyePoints
            euler_angle_[0] = current.euler_angles_
            // Cloned so that zeroing eye_size_ below leaves the caller's WarpParams unchanged.
            warp_level_group_[0] = data.landmarkDetector.clone()

            // 眼
            warp_level_group_[0].eye_size_ = 0f
        }
    }

}
