// Stand-in for the outside native face engine (com.momocv):
// plain data holder for one face's warped landmarks.
package com.momocv.videoprocessor;

public class FaceAttribute {
    public float[] warped_landmarks68_;
    public float[] warped_landmarks96_;
    public float[] warped_landmarks104_;

    public FaceAttribute() {
    }
}
