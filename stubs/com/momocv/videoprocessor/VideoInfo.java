// Stand-in for the outside native face engine (com.momocv):
// plain data holder for the faces found in one frame.
package com.momocv.videoprocessor;

import com.momocv.SingleFaceInfo;

public class VideoInfo {
    public SingleFaceInfo[] facesinfo_;
    public FaceAttribute[] faces_attributes_;

    public VideoInfo() {
    }
}
