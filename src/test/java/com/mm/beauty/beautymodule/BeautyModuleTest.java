/*
 * Exercises how the beauty module routes slider values to its filters, to a bound face controller
 * and to its face-shape parameters. It also follows one frame with a single detected face through
 * the module. moduleAt sets the static WarpLevelManager.currentLevel before constructing each
 * module, and that level decides which sliders reach the shape parameters. Frames are pushed from
 * a RenderFilter source that has the module as a target, and they carry the synthetic face built
 * by oneFace.
 */
package com.mm.beauty.beautymodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;

import com.galravan.beauty.model.MMRenderFrameParams;
import com.galravan.beauty.model.datamode.CommonDataMode;
import com.galravan.beauty.module.beauty.SimpleBeautyType;
import com.galravan.beauty.module.beauty.SmartBeautyType;
import com.mm.beauty.config.FeatureFlags;
import com.mm.beauty.cv.CvResult;
import com.mm.beauty.faceadjust.FaceBeautyParams;
import com.mm.beauty.filter3.BeautyLevel;
import com.mm.beauty.render3.RenderFilter;
import com.mm.beauty.settings.StringListChecker;
import com.mm.beauty.warp.FaceShapeRenderer;
import com.mm.beauty.warp2.WarpLevelManager;
import com.mm.beauty.warp2.WarpParams;
import com.mm.mmutil.app.AppContext;
import com.momocv.SingleFaceInfo;
import com.momocv.videoprocessor.FaceAttribute;
import com.momocv.videoprocessor.VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeautyModuleTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the application as the global context before any module is built.
        AppContext.init(app);
    }

    private static BeautyModule moduleAt(BeautyLevel level) {
        // This field is static, so a value left by one test carries into the next unless it is set
        // again here.
        WarpLevelManager.currentLevel = level.level;
        return new BeautyModule();
    }

    @Test
    public void setValueReachesEachBeautyFilter() throws Exception {
        BeautyModule module = moduleAt(BeautyLevel.LEVEL_ADAVANC);
        FaceBeautyParams controller = new FaceBeautyParams();
        // Bound before any setValue call, so the thin-face and big-eye levels are mirrored into
        // the controller as well as into the warp parameters.
        module.bindFaceController(controller);

        module.setValue(SimpleBeautyType.SKIN_WHITENING, 0.4f);
        module.setValue(SimpleBeautyType.SKIN_SMOOTH, 0.5f);
        module.setValue(SimpleBeautyType.RUDDY, 0.6f);
        module.setValue(SimpleBeautyType.THIN_FACE, 1f);
        module.setValue(SimpleBeautyType.BIG_EYE, 0.5f);
        module.setValue(SmartBeautyType.JAW_SHAPE, 0.3f);
        module.setValue(SmartBeautyType.NOSE_SIZE, 0f);

        assertTrue(module.whiteningFilter.enabled);
        assertEquals(0.4f, module.whiteningFilter.whiteningLevel, 0f);
        assertEquals(0.5f, module.skinSmoothFilter.outputFilter.smoothLevel, 0f);
        assertEquals(0.6f, module.getRuddyFilter().intensity, 0f);
        // The ruddy filter's lookup table must exist in the app assets and decode as an image 512
        // pixels wide.
        try (InputStream table = app.getAssets().open(module.getRuddyFilter().lutFileName)) {
            assertEquals(512, BitmapFactory.decodeStream(table).getWidth());
        }
        assertEquals(1f, controller.getFaceLevel(), 0f);
        assertEquals(0.5f, controller.getEyeLevel(), 0f);
        WarpParams shape = module.adjustFilter.shapeLevel;
        // THIN_FACE was set to 1, yet mm_thin_face_ holds 0.7, so at this level that slider is
        // scaled rather than copied. Eye size and chin width pass through unchanged.
        assertEquals(0.7f, shape.mm_thin_face_, 1e-6f);
        assertEquals(0.5f, shape.eye_size_, 1e-6f);
        assertEquals(0.3f, shape.chin_width_, 1e-6f);
        // NOSE_SIZE was set to 0 and arrives as 0.01, so a zero slider is not stored as zero here.
        assertEquals(0.01f, shape.nose_size_, 1e-6f);
    }

    @Test
    public void warpLevelDecidesWhichSlidersShapeTheFace() {
        BeautyModule none = moduleAt(BeautyLevel.LEVEL_DEFAULT);
        none.setValue(SimpleBeautyType.THIN_FACE, 1f);
        // At the default level no slider shapes the face: a full THIN_FACE leaves mm_thin_face_ at
        // 0.
        assertEquals(0f, none.adjustFilter.shapeLevel.mm_thin_face_, 0f);

        BeautyModule basic = moduleAt(BeautyLevel.LEVEL_BASIC);
        basic.setValue(SimpleBeautyType.THIN_FACE, 1f);
        basic.setValue(SimpleBeautyType.BIG_EYE, 0.5f);
        basic.setValue(SmartBeautyType.JAW_SHAPE, 0.3f);
        // At the basic level the simple sliders pass through unscaled (1 stays 1, 0.5 stays 0.5).
        // The smart JAW_SHAPE slider is ignored, so chin width stays 0.
        assertEquals(1f, basic.adjustFilter.shapeLevel.mm_thin_face_, 0f);
        assertEquals(0.5f, basic.adjustFilter.shapeLevel.eye_size_, 0f);
        assertEquals(0f, basic.adjustFilter.shapeLevel.chin_width_, 0f);
    }

    @Test
    public void aFaceInTheFrameIsWarpedAndCached() {
        StringListChecker checker = new StringListChecker();
        // Enables the mm_inner_beau value in the global string switch before the module is built.
        checker.setAllowedValues(new ArrayList<>(List.of("mm_inner_beau")));
        FeatureFlags.INSTANCE.setStringSwitch(checker);
        BeautyModule module = moduleAt(BeautyLevel.LEVEL_ADAVANC);
        module.setValue(SimpleBeautyType.THIN_FACE, 1f);
        RenderFilter source = new RenderFilter();
        source.addTarget(module);

        // Pushes input texture 5 with a 100x100 frame and the single face from oneFace.
        source.updateFrame(5, new MMRenderFrameParams(new CommonDataMode(), new byte[0], 100, 100, 100, 100, 17), oneFace());

        // The face's tracking id 7 keys the warp processor's cache, so finding feature points
        // there shows the face was processed.
        assertNotNull(module.warpProcessor.getFaceParamsCache().get(7).getFeaturePoints());
        // The module's shape parameters are the very object held as the first warp level group,
        // not a copy.
        assertSame(module.adjustFilter.shapeLevel, module.adjustFilter.warpParams.warp_level_group_[0]);
        assertNotNull(module.adjustFilter.processorHolder.processor);
        // The source and destination warp point arrays must match in length.
        assertEquals(module.adjustFilter.warpInfo.src_warp_points_.length, module.adjustFilter.warpInfo.dst_warp_points_.length);
        // A new output texture was produced: it is neither the input 5 nor 0.
        assertTrue(module.currentIndex != 5 && module.currentIndex != 0);
    }

    @Test
    public void multiFaceWarpWithoutAnOutputSizeSkipsTheFace() {
        FaceShapeRenderer warp = new FaceShapeRenderer();
        RenderFilter source = new RenderFilter();
        source.addTarget(warp);

        // Output width and height are 0 here, so the renderer leaves renderTarget unset and skips
        // the face.
        source.updateFrame(5, new MMRenderFrameParams(new CommonDataMode(), new byte[0], 0, 0, 0, 0, 17), oneFace());

        assertNull(warp.renderTarget);
    }

    /**
     * Builds one face with tracking id 7 whose 104 landmarks lie on an ellipse centred at (50, 50)
     * in a 100x100 frame.
     */
    private static CvResult oneFace() {
        SingleFaceInfo face = new SingleFaceInfo();
        face.tracking_id_ = 7;
        // All x values come first, then all y values: index i holds x and index i + 104 holds y.
        // For i = 0, x = 70 and y = 50. For i = 26 (a quarter turn), x = 50 and y = 80.
        face.landmarks_104_ = new float[208];
        for (int i = 0; i < 104; i++) {
            double angle = 2 * Math.PI * i / 104;
            face.landmarks_104_[i] = (float) (50 + 20 * Math.cos(angle));
            face.landmarks_104_[i + 104] = (float) (50 + 30 * Math.sin(angle));
        }
        // clone gives orig_landmarks_104_ its own array, so later writes to one array do not show
        // in the other.
        face.orig_landmarks_104_ = face.landmarks_104_.clone();
        face.euler_angles_ = new float[3];
        VideoInfo faces = new VideoInfo();
        faces.facesinfo_ = new SingleFaceInfo[]{face};
        // One attribute entry per face, matching the single entry in facesinfo_.
        faces.faces_attributes_ = new FaceAttribute[]{new FaceAttribute()};
        CvResult result = new CvResult();
        result.faceResult = faces;
        result.width = 100;
        result.height = 100;
        return result;
    }
}
