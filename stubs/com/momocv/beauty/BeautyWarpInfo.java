// Stand-in for the outside native face engine (com.momocv):
// plain data holder for the output of BeautyProcessor.GetWarpKeyPoints.
package com.momocv.beauty;

public class BeautyWarpInfo {
    public float[] src_warp_points_;
    public float[] dst_warp_points_;
    public float[][] warped_landmarks68_;
    public float[][] warped_landmarks96_;
    public float[][] warped_landmarks104_;

    public BeautyWarpInfo() {
    }
}
