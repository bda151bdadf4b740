package com.mm.beauty.faceadjust

import com.galravan.beauty.model.MMRenderFrameParams
import com.mm.beauty.callback.ModelPathReceiver
import com.mm.beauty.callback.ModelReadyListener
import com.mm.beauty.cv.CvResult
import com.momocv.videoprocessor.VideoInfo
import com.momocv.videoprocessor.VideoProcessor

/**
 * The face controller: takes the model paths once they are on disk and runs the detector on each
 * frame. Until the models are set, no frame has a detection result.
 */
class FaceBeautyParams : ModelReadyListener, ModelPathReceiver {
    @Volatile
    var faceLevel = 0f

    @Volatile
    var eyeLevel = 0f

    private var detector: VideoProcessor? = null

    /**
     * Shares the lock with detect, so the detector is never released while a frame is in it.
     */
    @Synchronized
    fun setModel(faModel: String, detectModel: String) {
        // The model loads into a new processor, so a failed load leaves the current detector
        // running.
        val processor = VideoProcessor()
        if (processor.LoadModel(faModel, detectModel)) {
            // The old detector is released only after its replacement has loaded.
            detector?.Release()
            detector = processor
        }
    }

    /**
     * Size from the frame, mirroring and rotation from its data mode, the screen orientation added
     * to the camera's rotation.
     */
    @Synchronized
    fun detect(params: MMRenderFrameParams, orientation: Int): CvResult? {
        // No models yet, so this frame has no result.
        val processor = detector ?: return null
        val mode = params.sourceDataMode
        // Example: camera 270 plus orientation 180 gives 450 % 360 = 90.
        val rotation = (mode.cameraRotationDegree + orientation) % 360
        val videoInfo = VideoInfo()
        if (!processor.ProcessFrame(params.frameData, params.sourceDataWidth, params.sourceDataHeight,
                params.dataFormat, rotation, mode.isNeedFlip, videoInfo)) {
            // A failed frame gives no result rather than a partial one.
            return null
        }
        return CvResult().apply {
            faceResult = videoInfo
            width = params.sourceDataWidth
            height = params.sourceDataHeight
            flipShow = mode.isNeedFlip
            this.rotation = rotation
        }
    }
}
