/*
 * Tests licence authentication against a local licence server, failure when offline, decryption
 * and checking of licence strings, and the model-file check behind prepareBeautyResource. setUp
 * gives the SDK an init config for app-1, points cosmos.api.base at the server, turns logging on
 * and installs a file log in the app's files folder. Failures can then be read back through
 * fileLog. The static LicenseState.valid is cleared before each test because the resource checks
 * read and write it.
 */
package com.mm.beauty.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;

import com.galravan.beauty.CosmosBeautySDK;
import com.galravan.beauty.model.AuthResult;
import com.galravan.beauty.model.BeautySDKInitConfig;
import com.galravan.licenceserver.LicenceServer;
import com.galravan.mmenc.jni.MMEncrypt;
import com.galravan.mmfile.MMFileConfig;
import com.galravan.mmfile.MMFileHelper;
import com.immomo.resdownloader.manager.ModelResourceManager;
import com.mm.beauty.config.FeatureFlags;
import com.mm.beauty.facewarp.HexUtils;
import com.mm.beauty.mmfile.MMFileLogger;
import com.mm.beauty.settings.LogStateChecker;
import com.mm.mmutil.app.AppContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private Application app;
    private LicenceServer server;
    private File log;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        CosmosBeautySDK.INSTANCE.setInitConfig(new BeautySDKInitConfig.Builder("app-1")
                .setUserVersionCode(1).setUserVersionName("1.0.0").build());
        server = LicenceServer.start();
        System.setProperty("cosmos.api.base", server.baseUrl());
        LogStateChecker logOn = new LogStateChecker();
        logOn.setLogEnabled(true);
        FeatureFlags.INSTANCE.setObjectSwitch(logOn);
        // The file log goes to this test's folder.
        MMFileLogger.INSTANCE.getClass();
        MMFileHelper.install(new MMFileConfig.Builder().logDir(app.getFilesDir().getPath())
                .filePrefix("beautymmlog_").build(), "mmbeau-sdk");
        // The file name joins the configured prefix with the tag passed to install.
        log = new File(app.getFilesDir(), "beautymmlog_mmbeau-sdk.log");
        // Cleared so that a result cached by an earlier test does not decide this one.
        LicenseState.valid = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String fileLog() throws Exception {
        // An absent file reads as empty text, so a search for a message simply finds nothing.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
    }

    private void networkOff() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the SDK sees no connection, which is the case the offline
        // tests need.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void authenticationSendsTheRequestAndReportsTheRefusal() throws Exception {
        byte[] certificate = {1, 2, 3, 4};
        // Gives the package a known signing certificate, so the request's keystoreSha1 can be
        // computed here and compared.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        List<AuthResult> results = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);

        CosmosBeautySDK.INSTANCE.requestAuthentication(result -> {
            results.add(result);
            threads.add(Thread.currentThread());
            done.countDown();
        });

        assertTrue(done.await(20, TimeUnit.SECONDS));
        AuthResult result = results.get(0);
        assertFalse(result.isSucceed());
        // The code and message in the server's refusal reach the listener as they are.
        assertEquals(40301, result.getCode());
        assertEquals("licence refused for appId app-1", result.getMsg());
        // The listener runs on a thread other than the test's.
        assertNotSame(Thread.currentThread(), threads.get(0));
        JSONObject request = server.lastRequest;
        assertEquals("app-1", request.getString("appId"));
        // Licences below are accepted only with type "10000", the same value the request sends.
        assertEquals("10000", request.getString("type"));
        assertFalse(request.getString("deviceId").isEmpty());
        StringBuilder sha1 = new StringBuilder();
        // Rebuilds the expected fingerprint: the SHA-1 of the certificate bytes as two uppercase
        // hex digits per byte, joined by colons, 20 pairs in all.
        for (byte b : MessageDigest.getInstance("SHA1").digest(certificate)) {
            sha1.append(sha1.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        assertEquals(sha1.toString(), request.getString("keystoreSha1"));
        // The forwarder reports the failure just after the listener has it.
        for (int i = 0; i < 100 && !fileLog().contains("\"errorCode\":\"-1002\""); i++) {
            Thread.sleep(50);
        }
        // The log carries the SDK's own code -1002 together with the server's message, not the
        // server's 40301.
        assertTrue(fileLog().contains("\"errorCode\":\"-1002\",\"errorMsg\":\"licence refused for appId app-1\""));
    }

    @Test
    public void authenticationWithoutNetworkFailsAtOnce() throws Exception {
        networkOff();
        List<AuthResult> results = new ArrayList<>();

        CosmosBeautySDK.INSTANCE.requestAuthentication(results::add);

        // Without a network, the listener is called before requestAuthentication returns, with
        // code -1006.
        assertEquals(1, results.size());
        assertEquals(-1006, results.get(0).getCode());
        assertEquals("无网络", results.get(0).getMsg());
        assertTrue(fileLog().contains("无网络"));
    }

    private String licence(JSONObject body, String key) {
        // Encrypts the JSON under the given key. Only licences encrypted with the configured app
        // id app-1 get past parsing.
        return MMEncrypt.getInstance().encrypt(key, body.toString());
    }

    @Test
    public void parseLicenseRejectsBadExpiredAndForeignLicences() throws Exception {
        // The expected sha256 field: the SHA-256 of the package name followed by the app id, in
        // hex.
        String hash = HexUtils.INSTANCE.bytesToHex(MessageDigest.getInstance("SHA-256")
                .digest((app.getPackageName() + "app-1").getBytes()));
        String future = String.valueOf(System.currentTimeMillis() + 3_600_000L);
        String past = String.valueOf(System.currentTimeMillis() - 1000L);
        JSONObject other = new JSONObject().put("sha256", hash).put("type", "20000")
                .put("expire_buf", future).put("level", "2");
        JSONObject expired = new JSONObject().put("sha256", hash).put("type", "10000")
                .put("expire_buf", past).put("level", "2");
        JSONObject wrongHash = new JSONObject().put("sha256", "00").put("type", "10000")
                .put("expire_buf", future).put("level", "2");

        // -1003 covers each malformed case here: text that is not a licence, a licence under
        // another key, a wrong hash, and one missing its fields.
        assertEquals(-1003, LicenseVerifier.INSTANCE.parseLicense("not a licence").getCode());
        assertEquals(-1003, LicenseVerifier.INSTANCE.parseLicense(licence(expired, "another-app")).getCode());
        assertEquals(-1003, LicenseVerifier.INSTANCE.parseLicense(licence(wrongHash, "app-1")).getCode());
        assertEquals(-1003, LicenseVerifier.INSTANCE.parseLicense(licence(new JSONObject().put("type", "10000"), "app-1")).getCode());
        // A well-formed licence for this app with expire_buf, in milliseconds, already in the past
        // fails with -1007.
        assertEquals(-1007, LicenseVerifier.INSTANCE.parseLicense(licence(expired, "app-1")).getCode());
        LicenseVerifier.LicenseResult foreign = LicenseVerifier.INSTANCE.parseLicense(licence(other, "app-1"));
        // A valid, unexpired licence whose type is not 10000 gives -1008, and its level reads -1
        // rather than the 2 it carries.
        assertEquals(-1008, foreign.getCode());
        assertEquals(-1, foreign.getLevel());
    }

    @Test
    public void beautyResourceIsReadyWhenTheModelFilesAreThere() throws Exception {
        for (String name : new String[]{"mmcv_android_fa_model", "mmcv_android_facedetect_model"}) {
            // One byte written to each model file is enough for the resource check to pass.
            File model = ModelResourceManager.getInstance().getResource(name);
            model.getParentFile().mkdirs();
            Files.write(model.toPath(), new byte[]{1});
        }
        List<Boolean> results = new ArrayList<>();

        CosmosBeautySDK.INSTANCE.prepareBeautyResource(results::add);

        assertEquals(List.of(true), results);
        // A passing check also caches true in LicenseState.valid.
        assertEquals(Boolean.TRUE, LicenseState.valid);
    }

    @Test
    public void beautyResourceFailsWithoutModelsOrNetworkAndKeepsTheCachedState() throws Exception {
        List<Boolean> results = new ArrayList<>();

        CosmosBeautySDK.INSTANCE.prepareBeautyResource(results::add);
        // With no model files, the check fails, caches false and logs error -1001.
        assertEquals(List.of(false), results);
        assertEquals(Boolean.FALSE, LicenseState.valid);
        assertTrue(fileLog().contains("\"errorCode\":\"-1001\""));

        // With true cached, the next call succeeds even though the model files are still missing.
        LicenseState.valid = true;
        CosmosBeautySDK.INSTANCE.prepareBeautyResource(results::add);
        assertEquals(List.of(false, true), results);

        networkOff();
        // Going offline makes the check fail even though true is still cached.
        CosmosBeautySDK.INSTANCE.prepareBeautyResource(results::add);
        assertEquals(List.of(false, true, false), results);
    }
}
