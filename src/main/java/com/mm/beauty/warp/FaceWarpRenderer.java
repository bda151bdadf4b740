/*
 * Warps detected faces on the GPU. The latest CvResult from applyCvResult supplies landmarks.
 * computeWarpPoints asks the native BeautyProcessor for source and destination mesh points, and
 * drawWarp renders a texture through that mesh. When maxFaceCount is above 1, each face is warped
 * into an offscreen RenderTarget and then copied into the output target, so later faces start from
 * earlier results. Otherwise only the first face is warped, directly with drawWarp. After each
 * warp the reshaped landmarks are written back into the face data. With no face or no points, the
 * plain Filter pass runs.
 */
package com.mm.beauty.warp;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.momocv.SingleFaceInfo;
import com.momocv.beauty.BeautyProcessor;
import com.momocv.beauty.BeautyWarpInfo;
import com.momocv.beauty.BeautyWarpParams;
import com.momocv.videoprocessor.FaceAttribute;
import com.momocv.videoprocessor.VideoInfo;
import com.mm.beauty.cv.CvResult;
import com.mm.beauty.cv.CvResultListener;
import com.mm.beauty.facewarp.GlUtils;
import com.mm.beauty.filter2.Filter;
import com.mm.beauty.gl.RenderTarget;
import com.mm.beauty.processor.ProcessorHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public abstract class FaceWarpRenderer extends Filter implements CvResultListener, FaceWarpMarker {
    /**
     * Native-order direct buffer created in drawWarp, sized from the destination point count.
     */
    public FloatBuffer warpPositionBuffer;

    public FloatBuffer warpTextureCoordBuffer;

    /**
     * Used only on the multi-face path; it is created lazily in draw and freed in release.
     */
    public RenderTarget renderTarget;

    /**
     * The Integer.MAX_VALUE default selects the multi-face path; a value of 1 or less warps only
     * the first face.
     */
    public int maxFaceCount = Integer.MAX_VALUE;

    public BeautyWarpParams warpParams = new BeautyWarpParams();

    /**
     * Filled by GetWarpKeyPoints with the mesh points and the warped landmark sets.
     */
    public BeautyWarpInfo warpInfo = new BeautyWarpInfo();

    /**
     * Replaced by applyCvResult and read by draw and computeWarpPoints; null means draw does the
     * plain pass.
     */
    public CvResult cvResult;

    /**
     * The same instance is returned by every computeWarpPoints call and cleared after each drawn
     * face.
     */
    public WarpPoints warpPoints = new WarpPoints();

    /**
     * Holds the native processor, which is created on first use in computeWarpPoints and released
     * in release.
     */
    public ProcessorHolder processorHolder = new ProcessorHolder();

    /**
     * 9 by default; 10 selects the shape-level path in computeWarpPoints and in setWarpLevel.
     */
    public int warpType;

    public FaceWarpRenderer() {
        // The cast makes construction fail with ClassCastException unless this object is a
        // FaceShapeRenderer, whose fields computeWarpPoints reads.
        FaceShapeRenderer shapeRenderer = (FaceShapeRenderer) this;
        this.warpType = 9;
    }

    /**
     * Flattened x,y arrays for the source and destination mesh points; equality compares contents.
     */
    public static class WarpPoints {
        public float[] srcPoints;

        public float[] dstPoints;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && WarpPoints.class == obj.getClass()) {
                WarpPoints other = (WarpPoints) obj;
                return Arrays.equals(this.srcPoints, other.srcPoints) && Arrays.equals(this.dstPoints, other.dstPoints);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines both arrays' content hashes, which matches equals.
            int hashCode = Arrays.hashCode(this.srcPoints) * 31;
            return Arrays.hashCode(this.dstPoints) + hashCode;
        }
    }

    /**
     * computeWarpPoints assigns points only when GetWarpKeyPoints succeeds. Clearing them here
     * makes a later failed call return nulls, which draw treats as no warp, instead of the
     * previous face's points.
     */
    public void resetWarpPoints() {
        this.warpPoints.srcPoints = null;
        this.warpPoints.dstPoints = null;
    }

    @Override
    public void release() {
        super.release();
        BeautyProcessor processor = this.processorHolder.processor;
        if (processor != null) {
            processor.Release();
            this.processorHolder.processor = null;
        }
        if (this.renderTarget != null) {
            this.renderTarget.release();
            this.renderTarget = null;
        }
    }

    @Override
    public void draw() {
        if (this.cvResult != null && this.cvResult.faceCount() != 0) {
            // Faces are handled in detector order.
            if (this.maxFaceCount > 1) {
                VideoInfo videoInfo = this.cvResult.faceResult;
                int faceCount = this.cvResult.faceCount();
                int drawnFaces = 0;
                for (int faceIndex = 0; faceIndex < faceCount; faceIndex++) {
                    SingleFaceInfo singleFaceInfo = videoInfo.facesinfo_[faceIndex];
                    FaceAttribute faceAttribute = videoInfo.faces_attributes_[faceIndex];
                    WarpPoints points = computeWarpPoints(singleFaceInfo);
                    if (points != null && points.srcPoints != null && points.dstPoints != null) {
                        // The first drawn face samples the input; later ones sample the output
                        // target. With two faces, face 1 is warped on top of face 0's result.
                        int sourceTexture = drawnFaces == 0 ? this.inputTexture : getOutputTexture();
                        // The offscreen target is created lazily and only once the output size is
                        // known; with a zero size this face is skipped.
                        if (this.renderTarget == null || this.renderTarget.framebuffers == null) {
                            if (this.outputWidth != 0 && this.outputHeight != 0) {
                                if (this.renderTarget != null) {
                                    this.renderTarget.release();
                                }
                                this.renderTarget = new RenderTarget();
                                this.renderTarget.create(this.outputWidth, this.outputHeight);
                                int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                                // An incomplete target would silently drop the warp, so this fails
                                // loudly.
                                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                                    throw new RuntimeException(toString() + ": Failed to set up render buffer with status " + status + " and error " + GLES20.glGetError());
                                }
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.renderTarget.framebuffers[0]);
                                drawWarp(sourceTexture, points);
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                            } else {
                                // The points are cleared even though this face is skipped, so they
                                // cannot leak into the next face.
                                resetWarpPoints();
                                continue;
                            }
                        } else {
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.renderTarget.framebuffers[0]);
                            drawWarp(sourceTexture, points);
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        }
                        // Copies the warped offscreen texture into the output target as a
                        // full-screen four-vertex triangle strip using the base quad buffers.
                        int warpedTexture = this.renderTarget.textures[0];
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.outputTarget.framebuffers[0]);
                        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        GLES20.glClearColor(this.clearRed, this.clearGreen, this.clearBlue, this.clearAlpha);
                        GLES20.glUseProgram(this.program);
                        this.vertexBuffer.position(0);
                        // A stride of 8 bytes means two floats per vertex.
                        GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 8, this.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(this.positionHandle);
                        this.textureCoordBuffers[this.textureCoordIndex].position(0);
                        GLES20.glVertexAttribPointer(this.textureCoordHandle, 2, GLES20.GL_FLOAT, false, 8, this.textureCoordBuffers[this.textureCoordIndex]);
                        GLES20.glEnableVertexAttribArray(this.textureCoordHandle);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, warpedTexture);
                        GLES20.glUniform1i(this.textureHandle, 0);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                        afterDraw();
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        // Counts only faces that were actually drawn; skipped faces do not change
                        // the source texture choice.
                        drawnFaces++;
                        resetWarpPoints();
                        // Runs after each face, so landmark consumers see that face's warped
                        // positions.
                        applyWarpedLandmarks(singleFaceInfo, faceAttribute);
                    }
                }
                // If no face could be warped, the base Filter pass runs instead.
                if (drawnFaces == 0) {
                    super.draw();
                    return;
                }
                return;
            }
            // Single-face path: only face 0 is used, and drawWarp writes to whatever framebuffer
            // is bound, with no offscreen copy.
            VideoInfo videoInfo = this.cvResult.faceResult;
            SingleFaceInfo singleFaceInfo = videoInfo.facesinfo_[0];
            FaceAttribute faceAttribute = videoInfo.faces_attributes_[0];
            WarpPoints points = computeWarpPoints(singleFaceInfo);
            // Any missing point array counts as no warp, so the base pass runs.
            if (points == null || points.srcPoints == null || points.dstPoints == null) {
                super.draw();
                return;
            }
            drawWarp(this.inputTexture, points);
            resetWarpPoints();
            applyWarpedLandmarks(singleFaceInfo, faceAttribute);
            return;
        }
        super.draw();
    }

    @Override
    public void applyCvResult(CvResult cvResult) {
        this.cvResult = cvResult;
    }

    // Draws the texture as a triangle mesh, mapping the source warp points onto the warped ones.
    public final void drawWarp(int texture, WarpPoints points) {
        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(this.clearRed, this.clearGreen, this.clearBlue, this.clearAlpha);
        GLES20.glUseProgram(this.program);
        float[] srcPoints = points.srcPoints;
        float[] dstPoints = points.dstPoints;
        // Each vertex is an x,y pair, so 600 floats give 300 vertices, or 100 triangles.
        int vertexCount = dstPoints.length / 2;
        if (this.warpPositionBuffer == null || this.warpPositionBuffer.capacity() != dstPoints.length * GlUtils.BYTES_PER_FLOAT) {
            this.warpPositionBuffer = ByteBuffer.allocateDirect(dstPoints.length * GlUtils.BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer().put(dstPoints);
        }
        this.warpPositionBuffer.position(0);
        // Destination points are the positions and source points the texture coordinates, so each
        // texture spot is drawn at its warped place.
        GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 8, this.warpPositionBuffer);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        if (this.warpTextureCoordBuffer == null || this.warpTextureCoordBuffer.capacity() != srcPoints.length * GlUtils.BYTES_PER_FLOAT) {
            this.warpTextureCoordBuffer = ByteBuffer.allocateDirect(srcPoints.length * GlUtils.BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer().put(srcPoints);
        }
        this.warpTextureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.textureCoordHandle, 2, GLES20.GL_FLOAT, false, 8, this.warpTextureCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.textureCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(this.textureHandle, 0);
        // Draws separate triangles (not a strip), three vertices each.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        afterDraw();
    }

    public WarpPoints computeWarpPoints(SingleFaceInfo singleFaceInfo) {
        CvResult result = this.cvResult;
        FaceShapeRenderer shapeRenderer = (FaceShapeRenderer) this;
        BeautyWarpParams params = this.warpParams;
        // A positive scale factor shrinks or grows the size, so 1280x720 with 0.5 gives 640x360;
        // the int cast drops fractions.
        params.image_width_ = result.width;
        params.image_height_ = result.height;
        if (params.scale_factor_ > 0.0f) {
            params.image_width_ = (int) (result.width * params.scale_factor_);
            params.image_height_ = (int) (result.height * params.scale_factor_);
        }
        params.is_stable_ = true;
        params.multifaces_switch_ = true;
        params.fliped_show_ = result.flipShow;
        params.restore_degree_ = result.rotation;
        params.rotate_degree_ = result.rotation;
        params.face_warp_gradual_switch_ = true;
        params.warp_type_ = this.warpType;
        // Both groups are allocated once with a single slot, sized from the first face; slot 0 is
        // overwritten for every face.
        if (shapeRenderer.landmarkGroup == null) {
            shapeRenderer.landmarkGroup = new float[1][singleFaceInfo.orig_landmarks_104_.length];
        }
        if (shapeRenderer.eulerAngleGroup == null) {
            shapeRenderer.eulerAngleGroup = new float[1][singleFaceInfo.euler_angles_.length];
        }
        if (this.warpType == 10) {
            shapeRenderer.warpLevelGroup[0] = shapeRenderer.shapeLevel;
            float[] landmarks = singleFaceInfo.orig_landmarks_104_;
            if (landmarks != null && landmarks.length != 0) {
                // x values come first, y values start at index 104.
                PointF leftPoint = new PointF(landmarks[0], landmarks[104]);
                // Points 0 and 18 are the contour ends, and center is their midpoint.
                PointF rightPoint = new PointF(landmarks[18], landmarks[122]);
                PointF center = new PointF((leftPoint.x + rightPoint.x) / 2.0f, (leftPoint.y + rightPoint.y) / 2.0f);
                // Pushes the contour points away from the center, more strongly towards both ends.
                for (int i = 0; i < 18; i++) {
                    PointF point = new PointF(landmarks[i], landmarks[i + 104]);
                    float scale;
                    if (i < 9) {
                        // Worked scales: i=0 gives 1.12, i=4 gives 1.06, i=9 and i=10 give 1.0,
                        // and i=17 gives 1.105.
                        scale = (1.0f - i / 8.0f) * 0.12f + 1.0f;
                    } else if (i > 9) {
                        scale = (1.0f - (18.0f - i) / 8.0f) * 0.12f + 1.0f;
                    } else {
                        scale = 1.0f;
                    }
                    // Computes center + scale*(point - center), so a scale of 1.12 moves a point
                    // 12% further from the center. The writes go into the face's own
                    // orig_landmarks_104_ array.
                    float centerWeight = 1.0f - scale;
                    landmarks[i] = (scale * point.x) + (centerWeight * center.x);
                    landmarks[i + 104] = (scale * point.y) + (centerWeight * center.y);
                }
            }
            // May be null or empty here; it is passed on unchanged in that case.
            shapeRenderer.landmarkGroup[0] = landmarks;
            params.warp_level_group_ = shapeRenderer.warpLevelGroup;
        } else {
            // Uses the detector landmarks unchanged and copies the current levels into the
            // one-slot arrays.
            shapeRenderer.landmarkGroup[0] = singleFaceInfo.orig_landmarks_104_;
            shapeRenderer.thinFaceLevels[0] = shapeRenderer.thinFaceLevel;
            shapeRenderer.bigEyeLevels[0] = shapeRenderer.bigEyeLevel;
            params.warp_level1_ = shapeRenderer.thinFaceLevels;
            params.warp_level2_ = shapeRenderer.bigEyeLevels;
            // The non-10 path passes a group holding one fresh WarpParams rather than shapeLevel.
            params.warp_level_group_ = shapeRenderer.defaultWarpLevels;
        }
        float[][] eulerAngles = shapeRenderer.eulerAngleGroup;
        // Slot 0 holds the current face's angles.
        eulerAngles[0] = singleFaceInfo.euler_angles_;
        params.landmarks104_ = shapeRenderer.landmarkGroup;
        params.euler_angle_ = eulerAngles;
        ProcessorHolder holder = this.processorHolder;
        BeautyWarpInfo info = this.warpInfo;
        if (holder.processor == null) {
            holder.processor = new BeautyProcessor();
        }
        // On failure warpPoints keep their current values, which are null after resetWarpPoints.
        if (holder.processor.GetWarpKeyPoints(params, info)) {
            this.warpPoints.srcPoints = this.warpInfo.src_warp_points_;
            this.warpPoints.dstPoints = this.warpInfo.dst_warp_points_;
        }
        return this.warpPoints;
    }

    /**
     * Copies the first entry of each warped landmark set into both the face info and its
     * attributes, and only when all three sets exist; otherwise both stay unchanged.
     */
    public final void applyWarpedLandmarks(SingleFaceInfo singleFaceInfo, FaceAttribute faceAttribute) {
        BeautyWarpInfo info = this.warpInfo;
        float[][] warpedLandmarks68 = info.warped_landmarks68_;
        float[][] warpedLandmarks96 = info.warped_landmarks96_;
        float[][] warpedLandmarks104 = info.warped_landmarks104_;
        if (warpedLandmarks68 != null && warpedLandmarks96 != null && warpedLandmarks104 != null) {
            singleFaceInfo.landmarks_68_ = warpedLandmarks68[0];
            singleFaceInfo.landmarks_96_ = warpedLandmarks96[0];
            singleFaceInfo.landmarks_104_ = warpedLandmarks104[0];
            faceAttribute.warped_landmarks68_ = warpedLandmarks68[0];
            faceAttribute.warped_landmarks96_ = warpedLandmarks96[0];
            faceAttribute.warped_landmarks104_ = warpedLandmarks104[0];
        }
    }
}
