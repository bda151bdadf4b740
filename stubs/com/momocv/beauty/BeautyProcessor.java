// Stand-in for the outside native face engine (com.momocv):
// the real warp engine is native; this one turns the first face's 104 landmarks into a
// triangle-fan mesh and narrows the face horizontally by the thin-face level.
package com.momocv.beauty;

import java.util.Arrays;
import java.util.Comparator;

public class BeautyProcessor {
    private static final int POINTS = 104;

    private boolean released;

    public boolean GetWarpKeyPoints(BeautyWarpParams params, BeautyWarpInfo info) {
        if (released || params == null || info == null) {
            return false;
        }
        float[][] group = params.landmarks104_;
        if (group == null || group.length == 0 || group[0] == null || group[0].length < 2 * POINTS) {
            return false;
        }
        int w = params.image_width_;
        int h = params.image_height_;
        if (w == 0 || h == 0) {
            return false;
        }
        float[] landmarks = group[0];

        // Centroid of the 104 points (planar layout: all x values, then all y values).
        float cx = 0f;
        float cy = 0f;
        for (int i = 0; i < POINTS; i++) {
            cx += landmarks[i];
            cy += landmarks[POINTS + i];
        }
        cx /= POINTS;
        cy /= POINTS;

        float level = shapeLevel(params);
        float[] warped = new float[2 * POINTS];
        for (int i = 0; i < POINTS; i++) {
            float x = landmarks[i];
            warped[i] = x + (cx - x) * 0.1f * level;
            warped[POINTS + i] = landmarks[POINTS + i];
        }

        // Points ordered by angle around the centroid, forming a closed ring.
        final double[] angles = new double[POINTS];
        Integer[] order = new Integer[POINTS];
        for (int i = 0; i < POINTS; i++) {
            angles[i] = Math.atan2(landmarks[POINTS + i] - cy, landmarks[i] - cx);
            order[i] = i;
        }
        Arrays.sort(order, Comparator.comparingDouble(i -> angles[i]));

        // One triangle (centroid, p_k, p_k+1) per consecutive pair; 3 vertices of x,y each.
        float[] src = new float[POINTS * 6];
        float[] dst = new float[POINTS * 6];
        int pos = 0;
        for (int k = 0; k < POINTS; k++) {
            int a = order[k];
            int b = order[(k + 1) % POINTS];
            // The centroid is the same before and after warping: x moves toward its mean.
            pos = putVertex(src, dst, pos, cx, cy, cx, cy, w, h);
            pos = putVertex(src, dst, pos, landmarks[a], landmarks[POINTS + a],
                    warped[a], warped[POINTS + a], w, h);
            pos = putVertex(src, dst, pos, landmarks[b], landmarks[POINTS + b],
                    warped[b], warped[POINTS + b], w, h);
        }

        info.src_warp_points_ = src;
        info.dst_warp_points_ = dst;
        info.warped_landmarks104_ = new float[][]{warped};
        info.warped_landmarks68_ = null;
        info.warped_landmarks96_ = null;
        return true;
    }

    public void Release() {
        released = true;
    }

    private static float shapeLevel(BeautyWarpParams params) {
        if (params.warp_level_group_ != null && params.warp_level_group_.length > 0
                && params.warp_level_group_[0] != null) {
            return params.warp_level_group_[0].mm_thin_face_;
        }
        if (params.warp_level1_ != null && params.warp_level1_.length > 0) {
            return params.warp_level1_[0];
        }
        return 0f;
    }

    // Writes one vertex: original point as texture coordinates, warped point in clip space.
    private static int putVertex(float[] src, float[] dst, int pos, float x, float y,
                                 float wx, float wy, int w, int h) {
        src[pos] = x / w;
        src[pos + 1] = y / h;
        dst[pos] = wx / w * 2f - 1f;
        dst[pos + 1] = wy / h * 2f - 1f;
        return pos + 2;
    }
}
