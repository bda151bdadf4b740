package com.mm.beauty.cv;

import com.momocv.videoprocessor.VideoInfo;

/**
 * One frame's detection result: the faces found and the frame's size, mirroring and rotation.
 */
public class CvResult {
    public VideoInfo faceResult;
    public int width;
    public int height;
    public boolean flipShow;
    public int rotation;

    /**
     * 0, not an exception, when the result or its face array is null.
     */
    public int faceCount() {
        return faceResult == null || faceResult.facesinfo_ == null ? 0 : faceResult.facesinfo_.length;
    }
}
