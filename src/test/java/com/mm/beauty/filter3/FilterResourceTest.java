/*
 * Checks that filter resources are unpacked into the app's filterData folder and indexed into the
 * static FilterUtils.filterGroups map, with one entry for every SimpleFilterType. The first test
 * goes through the SDK's prepareFilterResource and waits for its callback. The second runs
 * FilterResourceLoader directly, then plants extra folders, overlays and a manifest. It checks how
 * the next run reads them and when unpacking happens again.
 */
package com.mm.beauty.filter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galravan.beauty.CosmosBeautySDK;
import com.galravan.beauty.module.filter.SimpleFilterType;
import com.mm.beauty.blend.BlendFilter;
import com.mm.beauty.facewarp.PreferenceStore;
import com.mm.beauty.pipeline.RuddyFilter;
import com.mm.mmutil.FileUtil;
import com.mm.mmutil.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FilterResourceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    /**
     * Finds the unit with this class whose path ends with pathEnd. Rules with a null path are
     * passed over, and no match fails the test with the resource's name.
     */
    private FilterRule unit(FilterResource resource, String className, String pathEnd) {
        for (FilterRule rule : resource.units) {
            if (rule.className.equals(className) && rule.path != null && rule.path.endsWith(pathEnd)) {
                return rule;
            }
        }
        throw new AssertionError(className + " " + pathEnd + " not in " + resource.name);
    }

    @Test
    public void prepareFilterResourceUnpacksAndIndexesEveryFilter() throws Exception {
        CountDownLatch ready = new CountDownLatch(1);

        CosmosBeautySDK.INSTANCE.prepareFilterResource(app, ready::countDown);

        // Waits up to 20 seconds for the ready callback before reading the map.
        assertTrue(ready.await(20, TimeUnit.SECONDS));
        assertEquals(EnumSet.allOf(SimpleFilterType.class), FilterUtils.filterGroups.keySet());
        FilterResource iceCream = FilterUtils.filterGroups.get(SimpleFilterType.ICECREAM);
        assertEquals("IceCream", iceCream.name);
        File lookup = new File(app.getFilesDir(), "filterData/IceCream/lookup.png");
        assertEquals(lookup.getPath(), iceCream.lutPath);
        assertTrue(lookup.length() > 0);
        // With no manifest or overlays, the resource holds a single unit: a RuddyFilter on its own
        // lookup.png.
        assertEquals(1, iceCream.units.size());
        assertEquals(lookup.getPath(), unit(iceCream, RuddyFilter.class.getName(), "/lookup.png").path);
        // Unpacking records a filter data version in preferences under key_demo_filter_version,
        // here 3.
        assertEquals(3, PreferenceStore.preferences.getInt("key_demo_filter_version", -1));
    }

    @Test
    public void loaderSkipsForeignFoldersReadsManifestsAndOverlaysAndUnpacksOnlyWhenEmpty() throws Exception {
        // The first run unpacks the data, so the folders below can be added beside and inside it.
        new FilterResourceLoader(app, null).run();
        File root = FilterUtils.getFilterDataDir();
        // Neither Unknown nor __MACOSX matches a filter type. The next run must leave Unknown on
        // disk and still index only the known types.
        File unknown = new File(root, "Unknown");
        File macosx = new File(root, "__MACOSX");
        unknown.mkdirs();
        macosx.mkdirs();
        Files.write(new File(unknown, "lookup.png").toPath(), new byte[]{1});
        Files.write(new File(macosx, "lookup.png").toPath(), new byte[]{1});
        File natural = new File(root, "Natural");
        File overlays = new File(natural, "overlays");
        overlays.mkdirs();
        // An overlay name carries its kind before the extension: .Screen becomes a BlendFilter
        // with blend type Screen, while .Lookup becomes a RuddyFilter.
        Files.write(new File(overlays, "grain.Screen.png").toPath(), new byte[]{1});
        Files.write(new File(overlays, "tint.Lookup.png").toPath(), new byte[]{1});
        // A top-level image such as Classic.Dark.png in the type folder also becomes a BlendFilter
        // unit.
        Files.write(new File(natural, "Classic.Dark.png").toPath(), new byte[]{1});
        // The manifest sets the resource name through its "a" key. It also adds one unit whose
        // relative path grain.png is resolved against the Natural folder.
        Files.write(new File(natural, "manifest.json").toPath(), ("{\"a\": \"Natural Plus\", \"postprocessingUnits\": ["
                + "{\"className\": \"com.mm.beauty.blend.BlendFilter\", \"params\": {\"setBlendType\": \"overlay\"},"
                + " \"path\": \"grain.png\"}]}").getBytes("UTF-8"));

        new FilterResourceLoader(app, null).run();

        assertTrue(unknown.exists());
        assertEquals(EnumSet.allOf(SimpleFilterType.class), FilterUtils.filterGroups.keySet());
        FilterResource resource = FilterUtils.filterGroups.get(SimpleFilterType.NATURAL);
        assertEquals("Natural Plus", resource.name);
        // Five units: the lookup, the Classic.Dark image, two overlays and the manifest unit.
        assertEquals(5, resource.units.size());
        unit(resource, BlendFilter.class.getName(), "Natural/Classic.Dark.png");
        unit(resource, RuddyFilter.class.getName(), "Natural/lookup.png");
        unit(resource, RuddyFilter.class.getName(), "Natural/overlays/tint.Lookup.png");
        assertEquals("Screen", unit(resource, BlendFilter.class.getName(), "grain.Screen.png").params.get("setBlendType"));
        FilterRule fromManifest = unit(resource, BlendFilter.class.getName(), "Natural/grain.png");
        assertEquals(natural.getPath() + "/grain.png", fromManifest.path);

        // Emptying the data folder makes the next run unpack again. That run drops Unknown and
        // leaves Natural with only its lookup unit.
        for (File folder : root.listFiles()) {
            FileUtil.deleteDir(folder);
        }
        new FilterResourceLoader(app, null).run();
        assertFalse(unknown.exists());
        assertTrue(new File(root, "Natural/lookup.png").exists());
        assertEquals(1, FilterUtils.filterGroups.get(SimpleFilterType.NATURAL).units.size());
    }
}
