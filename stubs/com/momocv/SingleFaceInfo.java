// Stand-in for the outside native face engine (com.momocv):
// plain data holder for one detected face.
package com.momocv;

public class SingleFaceInfo {
    public float[] landmarks_104_;
    public float[] landmarks_137_;
    public float[] landmarks_68_;
    public float[] landmarks_96_;
    public float[] orig_landmarks_104_;
    public float[] euler_angles_;
    public float[] face_rect_;
    public int tracking_id_;

    public SingleFaceInfo() {
    }
}
