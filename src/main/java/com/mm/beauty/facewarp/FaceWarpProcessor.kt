/*
 * Builds a BeautyWarpParams for the first detected face of each frame from the detection result,
 * the warp levels supplied by the caller, and landmarks stretched by
 * FaceLandmarkUtils.applyWarpDeformation. updateWarpParams first drops the per-track cache
 * whenever the face count changes or no face is found. On a count change it then precomputes
 * clip-space and normalized landmarks for face 0 and stores them under its tracking ID. Finally it
 * refills the shared warpParams object in place for face 0, reusing the cached FaceData buffers
 * when the tracking ID matches.
 */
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
    /**
     * A single object overwritten on every updateWarpParams call, so readers see the latest
     * frame's values.
     */
    val warpParams = BeautyWarpParams()
    /**
     * Face count from the last call that rebuilt the cache; a mismatch with the current count
     * triggers a rebuild.
     */
    var faceCount = 0

    // Cache of recent face data indexed by tracking ID
    var faceParamsCache = ConcurrentHashMap<Int, FaceData>()

    fun updateWarpParams(
        mmcvInfo: CvResult,
        shapeLevel: WarpParams,
        intensityParams: IntensityParams?,
    ) {
        // Invalidate when number of faces changed
        if (mmcvInfo.faceResult == null || mmcvInfo.faceCount() == 0 || faceCount != mmcvInfo.faceCount()) {
            faceParamsCache.clear()
            faceCount = 0
        }

        // ==== Pre-cache face parameters ====
        if (faceCount != mmcvInfo.faceCount()) {
            // Only the first face is cached, even when several are detected.
            val face = mmcvInfo.faceResult.facesinfo_[0]
            if (face != null) {
                val data = FaceData()
                data.featurePoints = face.landmarks_104_
                data.landmarks137 = face.landmarks_137_
                data.eulerAngles = face.euler_angles_

                // True for 90 or 270 degrees, and their negatives, where width and height are
                // swapped: a 1280x720 frame at 90 gives 720x1280.
                val flip = mmcvInfo.rotation % 90 == 0 && mmcvInfo.rotation % 180 != 0
                data.imageWidth = if (flip) mmcvInfo.height else mmcvInfo.width
                data.imageHeight = if (flip) mmcvInfo.width else mmcvInfo.height

                // Convert landmarks to clip space
                data.clipLandmarks104 = FaceLandmarkUtils.toClipSpace(
                    data.featurePoints!!,
                    data.imageWidth,
                    data.imageHeight,
                    data.clipLandmarks104
                )
                // The 137-point landmarks are optional, while featurePoints!! throws if the
                // 104-point landmarks are missing.
                if (data.landmarks137 != null) {
                    data.clipLandmarks137 = FaceLandmarkUtils.toClipSpace(
                        data.landmarks137!!,
                        data.imageWidth,
                        data.imageHeight,
                        data.clipLandmarks137
                    )
                    data.normalizedLandmarks137 = FaceLandmarkUtils.normalizeCoords(
                        data.landmarks137!!,
                        data.imageWidth,
                        data.imageHeight,
                        data.normalizedLandmarks137
                    )
                }
                data.normalizedLandmarks104 = FaceLandmarkUtils.normalizeCoords(
                    data.featurePoints!!,
                    data.imageWidth,
                    data.imageHeight,
                    data.normalizedLandmarks104
                )
                // Keyed by tracking ID, so a later call can find these arrays and overwrite them
                // as output buffers.
                faceParamsCache[face.tracking_id_] = data
            }

            // Set even when face 0 was null, so the rebuild is not tried again until the count
            // changes.
            faceCount = mmcvInfo.faceCount()
        }

        // ==== Prepare real-time warp parameters ====
        val faces = mmcvInfo.faceResult?.facesinfo_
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
        // One-slot arrays: only one face's landmarks, angles and levels are handed over.
        warpParams.warp_level_group_ = arrayOfNulls(1)
        warpParams.landmarks104_ = arrayOfNulls(1)
        warpParams.euler_angle_ = arrayOfNulls(1)

        var dispWidth = mmcvInfo.width
        var dispHeight = mmcvInfo.height
        // Same 90/270 swap as above, computed again for this pass.
        if (mmcvInfo.rotation % 90 == 0 && mmcvInfo.rotation % 180 != 0) {
            val temp = dispHeight
            dispHeight = dispWidth
            dispWidth = temp
        }

        val current = mmcvInfo.faceResult.facesinfo_[0]
        val trackId = current.tracking_id_
        // On a cache miss a fresh FaceData is used but not stored, so its buffers are allocated
        // again on the next frame.
        val data = faceParamsCache[trackId] ?: FaceData()

        data.apply {
            warpLevels = shapeLevel
            warpInfo = FaceWarpInfo()
            featurePoints = current.landmarks_104_
            landmarks137 = current.landmarks_137_
            eulerAngles = current.euler_angles_
        }

        // Convert landmarks of the current face to clip space
        data.apply {
            // Passing the previous arrays as reuse targets overwrites them in place instead of
            // allocating new ones.
            clipLandmarks104 = FaceLandmarkUtils.toClipSpace(
                featurePoints!!,
                dispWidth,
                dispHeight,
                clipLandmarks104
            )
            if (landmarks137 != null) {
                clipLandmarks137 = FaceLandmarkUtils.toClipSpace(
                    landmarks137!!,
                    dispWidth,
                    dispHeight,
                    clipLandmarks137
                )
                normalizedLandmarks137 = FaceLandmarkUtils.normalizeCoords(
                    landmarks137!!,
                    dispWidth,
                    dispHeight,
                    normalizedLandmarks137
                )
            }

            normalizedLandmarks104 = FaceLandmarkUtils.normalizeCoords(
                featurePoints!!,
                dispWidth,
                dispHeight,
                normalizedLandmarks104
            )
            // Runs on the raw planar pixel landmarks; until mesh104 has been loaded, this returns
            // current.landmarks_104_ itself, unchanged.
            warpedLandmarks = FaceLandmarkUtils.applyWarpDeformation(current.landmarks_104_, warpedLandmarks)
        }

        warpParams.apply {
            // Apply landmarks & params
            landmarks104_[0] = data.warpedLandmarks
            euler_angle_[0] = current.euler_angles_
            // The eye size is forced to 0 on the object returned by clone(), whatever level
            // shapeLevel carries.
            warp_level_group_[0] = data.warpLevels.clone()

            // 眼
            warp_level_group_[0].eye_size_ = 0f
        }
    }

}
