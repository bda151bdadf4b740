/*
 * Checks that initializing the beauty SDK fills in the app's version code and name from the
 * package when the config leaves them out, and keeps any values the caller gave. Before each test,
 * a local licence server is started and its base URL is placed in the cosmos.api.base system
 * property. Every init then waits until all three of its callbacks have answered.
 */
package com.galravan.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galravan.beauty.model.BeautySDKInitConfig;
import com.galravan.licenceserver.LicenceServer;
import com.mm.mmutil.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CosmosBeautySDKTest {
    private LicenceServer server;

    @Before
    public void pointAtLicenceStandIn() throws Exception {
        server = LicenceServer.start();
        // Set before any init call, so requests made during initialization reach the server
        // started on the line above.
        System.setProperty("cosmos.api.base", server.baseUrl());
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    private static void initAndWait(Application app, BeautySDKInitConfig config) throws Exception {
        // The test blocks here until every callback has counted down once. If any callback stays
        // silent, the await below returns false after 20 seconds and the test fails.
        CountDownLatch answered = new CountDownLatch(3);
        CosmosBeautySDK.INSTANCE.init(app, config,
                result -> answered.countDown(), ready -> answered.countDown(), answered::countDown);
        // Authentication, beauty and filter resources each answer once.
        assertTrue(answered.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void initTakesMissingVersionFromPackageAndKeepsGivenOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        initAndWait(app, new BeautySDKInitConfig.Builder("app-1").build());
        BeautySDKInitConfig config = CosmosBeautySDK.INSTANCE.getInitConfig();
        // The builder got only the appid, so 1 and "1.0.0" here are the test package's own version
        // code and name.
        assertEquals(Integer.valueOf(1), config.getUserVersionCode());
        assertEquals("1.0.0", config.getUserVersionName());
        assertEquals("app-1", config.getAppid());
        assertSame(app, AppContext.getContext());

        // A second init on the same singleton, this time with explicit values. The returned config
        // must carry these values, not the package ones.
        initAndWait(app, new BeautySDKInitConfig.Builder("app-1")
                .setUserVersionCode(7).setUserVersionName("7.1").setUid("u").build());
        config = CosmosBeautySDK.INSTANCE.getInitConfig();
        assertEquals(Integer.valueOf(7), config.getUserVersionCode());
        assertEquals("7.1", config.getUserVersionName());
        assertEquals("u", config.getUid());
    }
}
