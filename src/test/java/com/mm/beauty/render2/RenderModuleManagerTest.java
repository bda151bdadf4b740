/*
 * Exercises the render module manager under Robolectric, so Android services and sensors are
 * simulated in the JVM. Each test starts from a fresh SDK init config and with logging switched
 * on. Log lines go to a file that the tests read back, and every upload path is recorded. The
 * tests then create placeholder model files, switch inner beauty on and prepare the manager. They
 * register modules and render texture 7 from a 4x4 frame. They check whether the texture comes
 * back unchanged, which error codes were logged, and on which thread teardown is allowed.
 */
package com.mm.beauty.render2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.galravan.beauty.CosmosBeautySDK;
import com.galravan.beauty.model.BeautySDKInitConfig;
import com.galravan.beauty.model.MMRenderFrameParams;
import com.galravan.beauty.model.datamode.CameraDataMode;
import com.galravan.beauty.module.IMMRenderModuleManager;
import com.galravan.beauty.module.IModule;
import com.galravan.beauty.module.filter.SimpleFilterType;
import com.galravan.mmfile.DefaultMMFileUploader;
import com.galravan.mmfile.MMFileConfig;
import com.galravan.mmfile.MMFileHelper;
import com.immomo.resdownloader.manager.ModelResourceManager;
import com.mm.beauty.beautymodule.BeautyModule;
import com.mm.beauty.common.Marker;
import com.mm.beauty.config.FeatureFlags;
import com.mm.beauty.faceadjust.FaceBeautyParams;
import com.mm.beauty.filter.FilterModule;
import com.mm.beauty.filter2.Filter;
import com.mm.beauty.filter2.FilterChainAdapter;
import com.mm.beauty.filter3.BeautyLevel;
import com.mm.beauty.filter3.FilterResource;
import com.mm.beauty.filter3.FilterRule;
import com.mm.beauty.filter3.FilterUtils;
import com.mm.beauty.filter5.FilterFactoryManager;
import com.mm.beauty.mmfile.MMFileLogger;
import com.mm.beauty.orientation.ScreenOrientationManager;
import com.mm.beauty.pipeline.RuddyFilter;
import com.mm.beauty.render.RenderContext;
import com.mm.beauty.settings.LogStateChecker;
import com.mm.beauty.settings.StringListChecker;
import com.mm.mmutil.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class RenderModuleManagerTest {
    /**
     * Tests read the log file through this field and record uploads in the list below, so both are
     * fields rather than locals in setUp.
     */
    private Application app;
    private File log;
    /**
     * Filled by the uploader installed in setUp; the orientation test expects exactly one entry
     * after release().
     */
    private final List<String> uploads = new ArrayList<>();

    /**
     * Resets the shared singletons that an earlier test may have changed: init config, both
     * feature switches, the log config and the orientation manager.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        CosmosBeautySDK.INSTANCE.setInitConfig(new BeautySDKInitConfig.Builder("app-1")
                .setUserVersionCode(1).setUserVersionName("1.0.0").build());
        LogStateChecker logOn = new LogStateChecker();
        logOn.setLogEnabled(true);
        FeatureFlags.INSTANCE.setObjectSwitch(logOn);
        // The string switch starts out null, so inner beauty is off until a test calls
        // innerBeautyOn().
        FeatureFlags.INSTANCE.setStringSwitch(null);
        // Reading INSTANCE initialises MMFileLogger before the log config below is installed.
        MMFileLogger.INSTANCE.getClass();
        // The config is installed under the name "mmbeau-sdk", and the uploader records each path
        // before deferring to the default upload.
        MMFileHelper.install(new MMFileConfig.Builder().logDir(app.getFilesDir().getPath()).filePrefix("beautymmlog_")
                .uploader(new DefaultMMFileUploader("id", "app-1") {
                    @Override
                    public boolean upload(String file) {
                        uploads.add(file);
                        return super.upload(file);
                    }
                }).build(), "mmbeau-sdk");
        // Follows the helper's naming of logDir plus prefix plus name plus ".log", for example
        // filesDir/beautymmlog_mmbeau-sdk.log.
        log = new File(app.getFilesDir(), "beautymmlog_mmbeau-sdk.log");
        // A null instance means no orientation listener is left over, so the orientation test can
        // assert that the listener is added and removed again.
        ScreenOrientationManager.Companion.setInstance(null);
    }

    /** What a verified licence would switch on. */
    private static void innerBeautyOn() {
        StringListChecker checker = new StringListChecker();
        // The list holds only "mm_inner_beau", and this checker replaces the null switch that
        // setUp set.
        checker.setAllowedValues(new ArrayList<>(List.of("mm_inner_beau")));
        FeatureFlags.INSTANCE.setStringSwitch(checker);
    }

    /**
     * Writes a one-byte file at the path that ModelResourceManager gives for each face model name.
     * Only the existence of the file matters to these tests.
     */
    private static void modelFiles() throws Exception {
        for (String name : new String[]{"mmcv_android_fa_model", "mmcv_android_facedetect_model"}) {
            File model = ModelResourceManager.getInstance().getResource(name);
            // The parent folder may not exist yet, and Files.write would fail without it.
            model.getParentFile().mkdirs();
            Files.write(model.toPath(), new byte[]{1});
        }
    }

    /**
     * A 4x4 frame with a 16-byte buffer and camera mode (flip true, rotation 90). The first test
     * reads width 4, flip true and rotation 90 back from the detection result.
     */
    private static MMRenderFrameParams frame() {
        return new MMRenderFrameParams(new CameraDataMode(true, 90), new byte[16], 4, 4, 4, 4, 17);
    }

    private String fileLog() throws Exception {
        // Gives "" while nothing has been logged, so a contains() check fails as an assertion
        // instead of throwing NoSuchFileException.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
    }

    @Test
    public void renderFrameRunsRegisteredModulesInOrderBehindTheSwitch() throws Exception {
        modelFiles();
        // The ICECREAM filter group built below is used at this advanced level.
        FilterFactoryManager.currentLevel = BeautyLevel.LEVEL_ADAVANC.level;
        File lookup = new File(app.getFilesDir(), "lookup.png");
        Files.write(lookup.toPath(), new byte[]{1});
        FilterResource resource = new FilterResource(app);
        resource.lutPath = lookup.getPath();
        FilterRule rule = new FilterRule(0);
        rule.className = RuddyFilter.class.getName();
        rule.path = lookup.getPath();
        resource.units.add(rule);
        // Map.of makes ICECREAM the only type that resolves. Its single rule names RuddyFilter and
        // points at the one-byte lookup file.
        FilterUtils.filterGroups = Map.of(SimpleFilterType.ICECREAM, resource);
        IMMRenderModuleManager manager = CosmosBeautySDK.INSTANCE.createRenderModuleManager();
        manager.prepare(false);
        BeautyModule beauty = (BeautyModule) CosmosBeautySDK.INSTANCE.createBeautyModule();
        FilterModule filter = (FilterModule) CosmosBeautySDK.INSTANCE.createFilterModule();
        filter.setFilter(SimpleFilterType.ICECREAM, 0.5f);
        // beauty is registered twice. After a single unRegisterModule(beauty), the last assertion
        // expects beauty's output to be gone, so the duplicate must not leave a second copy in the
        // chain.
        manager.registerModule(beauty);
        manager.registerModule(filter);
        manager.registerModule(beauty);

        // The string switch is still null here, so the input texture 7 comes back unchanged.
        assertEquals(7, manager.renderFrame(7, frame()));

        innerBeautyOn();
        int output = manager.renderFrame(7, frame());
        assertNotEquals(7, output);
        // The values below come from frame(): width 4, flip true, rotation 90. The blank buffer
        // yields no faces.
        assertTrue(beauty.getFaceController() instanceof FaceBeautyParams);
        assertEquals(4, beauty.adjustFilter.cvResult.width);
        assertTrue(beauty.adjustFilter.cvResult.flipShow);
        assertEquals(90, beauty.adjustFilter.cvResult.rotation);
        assertEquals(0, beauty.adjustFilter.cvResult.faceCount());

        manager.unRegisterModule(filter);
        // With the filter removed, beauty is the last module, so its texture is the output. While
        // the filter was still chained, the output was different from beauty's texture.
        assertEquals(beauty.currentIndex, manager.renderFrame(7, frame()));
        assertNotEquals(output, beauty.currentIndex);
        manager.unRegisterModule(beauty);
        // With no modules left, the result is no longer beauty's texture.
        assertNotEquals(beauty.currentIndex, manager.renderFrame(7, frame()));
    }

    @Test
    public void noDetectionResultOrAThrowLeavesTheTextureUntouched() throws Exception {
        // The switch is on but no model files exist yet, so there is no detection result and
        // texture 7 is returned.
        innerBeautyOn();
        IMMRenderModuleManager manager = new RenderModuleManager();
        manager.prepare(false);
        assertEquals(7, manager.renderFrame(7, frame()));

        modelFiles();
        // prepare is called again now that the model files exist, so the detector can be set up.
        manager.prepare(false);
        // The added filter throws on every index change.
        manager.registerModule(new IModule() {
            @Override
            public void innerChainAdd(Marker marker) {
                ((FilterChainAdapter) marker).attach(new Filter() {
                    @Override
                    public void onIndexChanged(int index, RenderContext source, boolean newData) {
                        throw new IllegalStateException("filter broke");
                    }
                });
            }

            @Override
            public void innerChainRemove(Marker marker) {
            }
        });
        // The exception is caught and the input texture is returned. The log line carries
        // errorCode -1005 and the exception message as errorMsg.
        assertEquals(7, manager.renderFrame(7, frame()));
        assertTrue(fileLog().contains("\"errorCode\":\"-1005\",\"errorMsg\":\"filter broke\""));
    }

    @Test
    public void cameraModeFollowsTheScreenOrientationUntilReleased() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer in the shadow manager, the orientation manager would have no
        // sensor to listen to.
        shadowSensors.addSensor(accelerometer);
        modelFiles();
        innerBeautyOn();
        IMMRenderModuleManager manager = new RenderModuleManager();
        BeautyModule beauty = new BeautyModule();
        manager.registerModule(beauty);

        // prepare(true) is called twice. The orientation listener must still be registered
        // afterwards.
        manager.prepare(true);
        manager.prepare(true);
        ScreenOrientationManager orientation = ScreenOrientationManager.Companion.getInstance(app);
        assertTrue(shadowSensors.hasListener(orientation.getListener()));
        // Gravity of 9.8 along x stands for a turned screen, and the test expects a rotation of
        // 180 for the next frame, not the frame's own 90.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{9.8f, 0f, 0f}).build());
        manager.renderFrame(7, frame());
        assertEquals(180, beauty.adjustFilter.cvResult.rotation);

        // release() must remove the sensor listener, clear the orientation singleton and trigger
        // one log upload.
        manager.release();
        assertFalse(shadowSensors.hasListener(orientation.getListener()));
        assertNull(ScreenOrientationManager.Companion.getInstance());
        assertEquals(1, uploads.size());
    }

    @Test
    public void destroyModuleChainBelongsToTheRenderThread() throws Exception {
        modelFiles();
        innerBeautyOn();
        IMMRenderModuleManager manager = new RenderModuleManager();
        manager.prepare(false);
        BeautyModule beauty = new BeautyModule();
        manager.registerModule(beauty);
        // A single-thread executor serves as the render thread. renderFrame runs on it first, so
        // it becomes the thread that owns the module chain.
        ExecutorService renderThread = Executors.newSingleThreadExecutor();
        renderThread.submit(() -> manager.renderFrame(7, frame())).get();
        // A non-zero program shows that the beauty chain was built on the render thread.
        assertNotEquals(0, beauty.adjustFilter.program);

        try {
            // Calling destroyModuleChain from the test thread must throw and log errorCode -1004.
            // fail() catches the case where it returns normally.
            manager.destroyModuleChain();
            fail();
        } catch (IllegalThreadStateException expected) {
            assertTrue(fileLog().contains("\"errorCode\":\"-1004\""));
        }
        // The rejected call must leave the chain intact.
        assertNotEquals(0, beauty.adjustFilter.program);

        // On the render thread the teardown succeeds: the program goes back to 0 and the filters'
        // output targets become null.
        renderThread.submit(manager::destroyModuleChain).get();
        renderThread.shutdown();
        assertEquals(0, beauty.adjustFilter.program);
        assertNull(beauty.whiteningFilter.outputTarget);
        assertNull(beauty.skinSmoothFilter.outputFilter.outputTarget);
    }
}
