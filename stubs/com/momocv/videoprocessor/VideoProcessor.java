// Stand-in for the outside native face engine (com.momocv):
// the face detector; it checks that the model files exist but never finds a face.
package com.momocv.videoprocessor;

import com.momocv.SingleFaceInfo;

import java.io.File;

public class VideoProcessor {
    private String faceAlignModelPath;
    private String detectModelPath;

    public boolean LoadModel(String faceAlignModelPath, String detectModelPath) {
        if (faceAlignModelPath == null || detectModelPath == null
                || !new File(faceAlignModelPath).exists() || !new File(detectModelPath).exists()) {
            return false;
        }
        this.faceAlignModelPath = faceAlignModelPath;
        this.detectModelPath = detectModelPath;
        return true;
    }

    public boolean ProcessFrame(byte[] frame, int width, int height, int format, int rotation,
                                boolean flip, VideoInfo out) {
        if (faceAlignModelPath == null || detectModelPath == null || out == null) {
            return false;
        }
        out.facesinfo_ = new SingleFaceInfo[0];
        out.faces_attributes_ = new FaceAttribute[0];
        return true;
    }

    public void Release() {
        faceAlignModelPath = null;
        detectModelPath = null;
    }
}
