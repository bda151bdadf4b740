/*
 * Holds the face-shaping levels and the one-slot arrays that FaceWarpRenderer.computeWarpPoints
 * reuses each time it builds warp parameters for a face.
 */
package com.mm.beauty.warp;

import android.text.TextUtils;

import com.mm.beauty.warp2.WarpAdjuster;
import com.mm.beauty.warp2.WarpLevelManager;
import com.mm.beauty.warp2.WarpParams;

public class FaceShapeRenderer extends FaceWarpRenderer {
    public final WarpParams[] defaultWarpLevels = {new WarpParams()};
    public WarpParams[] warpLevelGroup;
    public float[][] landmarkGroup;
    public float[][] eulerAngleGroup;
    public WarpParams shapeLevel = new WarpParams();
    public float thinFaceLevel;
    public float bigEyeLevel;
    /**
     * One-element arrays filled from thinFaceLevel and bigEyeLevel before each warp when the type
     * is not 10.
     */
    public float[] thinFaceLevels;
    public float[] bigEyeLevels;
    public WarpAdjuster warpAdjuster;

    public FaceShapeRenderer() {
        this.warpLevelGroup = new WarpParams[1];
        this.thinFaceLevels = new float[1];
        this.bigEyeLevels = new float[1];
        this.warpAdjuster = WarpLevelManager.INSTANCE.createAdjuster();
    }

    /**
     * With warp type 10, every name goes to the adjuster, which updates shapeLevel. Otherwise only
     * "thin_face" and "big_eye" are kept; other names and empty names are ignored.
     */
    public void setWarpLevel(String name, float level) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (this.warpType == 10) {
            this.warpAdjuster.apply(this.shapeLevel, name, level);
        } else if ("thin_face".equals(name)) {
            this.thinFaceLevel = level;
        } else if ("big_eye".equals(name)) {
            this.bigEyeLevel = level;
        }
    }
}
