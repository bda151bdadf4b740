/*
 * Tests how the filter module builds, inserts, swaps and removes a lookup-based filter chain
 * inside a root FilterChain, and which filter types each FilterFactoryManager level lets through.
 * setUp writes a one-byte lookup.png for three types and installs them in the static
 * FilterUtils.filterGroups map, each with one RuddyFilter unit. The root starts as a BeautyFilter
 * followed by an IndexedFilter, which records the texture it receives. Once added, the module's
 * filter sits between them at index 1. render pushes one frame from a RenderFilter source and
 * returns the texture the end filter recorded.
 */
package com.mm.beauty.filter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galravan.beauty.model.MMRenderFrameParams;
import com.galravan.beauty.model.datamode.CommonDataMode;
import com.galravan.beauty.module.filter.SimpleFilterType;
import com.mm.beauty.blend.BlendFilter;
import com.mm.beauty.cv.CvResult;
import com.mm.beauty.filter.FilterModule;
import com.mm.beauty.filter3.BeautyLevel;
import com.mm.beauty.filter3.FilterResource;
import com.mm.beauty.filter3.FilterRule;
import com.mm.beauty.filter3.FilterUtils;
import com.mm.beauty.filter5.FilterFactoryManager;
import com.mm.beauty.pipeline.BeautyFilter;
import com.mm.beauty.pipeline.RuddyFilter;
import com.mm.beauty.render3.RenderFilter;
import com.mm.mmutil.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FilterModuleTest {
    private FilterChain root;
    private IndexedFilter end;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        Map<SimpleFilterType, FilterResource> resources = new HashMap<>();
        // Only these three types get a resource; any other type, such as ROME, finds nothing in
        // the map.
        for (SimpleFilterType type : new SimpleFilterType[]{SimpleFilterType.ICECREAM, SimpleFilterType.COOLWHITE, SimpleFilterType.FRESH}) {
            File folder = new File(app.getFilesDir(), type.name());
            folder.mkdirs();
            File lookup = new File(folder, "lookup.png");
            // Creates the file so the paths given to the resource and to its rule point at a real
            // file.
            Files.write(lookup.toPath(), new byte[]{1});
            FilterResource resource = new FilterResource(app);
            resource.lutPath = lookup.getPath();
            // A rule made with 0 is built into the chain; the manifest test below shows that a
            // rule made with 1 is left out.
            FilterRule rule = new FilterRule(0);
            rule.className = RuddyFilter.class.getName();
            rule.path = lookup.getPath();
            resource.units.add(rule);
            resources.put(type, resource);
        }
        // This map is static and shared, so it replaces whatever resources an earlier test
        // installed.
        FilterUtils.filterGroups = resources;
        // The root chain as the render pipeline builds it.
        root = new FilterChain(List.of(new BeautyFilter()));
        end = new IndexedFilter();
        root.addFilter(end);
    }

    private Filter moduleFilter() {
        // Exactly three filters means the module's filter has been inserted between the first
        // filter and the end filter.
        assertEquals(3, root.groupFilters.size());
        return root.groupFilters.get(1);
    }

    /** Renders one frame and returns the texture that reached the end filter. */
    private int render() {
        RenderFilter source = new RenderFilter();
        source.addTarget(root);
        // Input texture 41 on an 8x8 frame with an empty CV result. The texture leaving the last
        // filter is what end records.
        source.updateFrame(41, new MMRenderFrameParams(new CommonDataMode(), new byte[0], 8, 8, 8, 8, 0), new CvResult());
        return end.index;
    }

    @Test
    public void advancedLevelBuildsTheLookupChainAndRendersThroughIt() {
        FilterFactoryManager.currentLevel = BeautyLevel.LEVEL_ADAVANC.level;
        FilterModule module = new FilterModule();
        // The module is added to the root before setFilter, so the new chain is inserted at once.
        module.innerChainAdd(root);

        module.setFilter(SimpleFilterType.ICECREAM, 0.7f);

        FilterChain chain = (FilterChain) moduleFilter();
        RuddyFilter lookup = (RuddyFilter) chain.groupFilters.get(0);
        assertTrue(lookup.dataPath.endsWith("ICECREAM/lookup.png"));
        assertEquals(0.7f, lookup.intensity, 0f);
        int output = render();
        // The end filter must receive the lookup filter's own output texture, which differs from
        // both the input 41 and 0.
        assertEquals(lookup.getOutputTexture(), output);
        assertTrue(output != 41 && output != 0);
    }

    @Test
    public void levelsDecideWhichTypesGetTheirResource() {
        FilterFactoryManager.currentLevel = BeautyLevel.LEVEL_DEFAULT.level;
        FilterModule plain = new FilterModule();
        plain.innerChainAdd(root);
        plain.setFilter(SimpleFilterType.ICECREAM, 0.5f);
        // At the default level the module inserts a plain BeautyFilter rather than a lookup chain,
        // even for a type that has a resource.
        assertSame(BeautyFilter.class, moduleFilter().getClass());
        // Removal takes the module's filter out again, so the next module starts from the
        // two-filter root.
        plain.innerChainRemove(root);

        FilterFactoryManager.currentLevel = BeautyLevel.LEVEL_BASIC.level;
        FilterModule basic = new FilterModule();
        basic.innerChainAdd(root);
        basic.setFilter(SimpleFilterType.ICECREAM, 0.5f);
        // At the basic level ICECREAM still gets no lookup chain, yet FRESH does, so the level
        // decides per type.
        assertSame(BeautyFilter.class, moduleFilter().getClass());
        basic.setFilter(SimpleFilterType.FRESH, 0.5f);
        assertTrue(moduleFilter() instanceof FilterChain);
        basic.innerChainRemove(root);

        FilterFactoryManager.currentLevel = BeautyLevel.LEVEL_ADAVANC.level;
        FilterModule advanced = new FilterModule();
        advanced.innerChainAdd(root);
        advanced.setFilter(SimpleFilterType.ROME, 0.5f);
        // ROME has no entry in the map set up above, so even the advanced level falls back to a
        // plain BeautyFilter.
        assertSame(BeautyFilter.class, moduleFilter().getClass());
    }

    @Test
    public void sameTypeOnlyUpdatesIntensityAndAnotherTypeReplacesTheFilter() {
        FilterFactoryManager.currentLevel = BeautyLevel.LEVEL_ADAVANC.level;
        FilterModule module = new FilterModule();
        // Calling setFilter before innerChainAdd leaves the root untouched: it still holds only
        // its two filters.
        module.setFilter(SimpleFilterType.NATURAL, 0.5f);
        module.setFilter(SimpleFilterType.ICECREAM, 0.3f);
        assertEquals(2, root.groupFilters.size());

        module.innerChainAdd(root);
        FilterChain first = (FilterChain) moduleFilter();
        module.setFilter(SimpleFilterType.ICECREAM, 0.8f);
        // The same type keeps the same chain object and only changes the lookup intensity, here
        // from 0.3 to 0.8.
        assertSame(first, moduleFilter());
        assertEquals(0.8f, ((RuddyFilter) first.groupFilters.get(0)).intensity, 0f);

        // Another type builds a new chain, which replaces the old one in the root rather than
        // sitting beside it.
        module.setFilter(SimpleFilterType.COOLWHITE, 0.5f);
        FilterChain second = (FilterChain) moduleFilter();
        assertFalse(root.groupFilters.contains(first));
        assertTrue(((RuddyFilter) second.groupFilters.get(0)).dataPath.endsWith("COOLWHITE/lookup.png"));
        int output = render();
        assertEquals(second.groupFilters.get(0).getOutputTexture(), output);

        // After removal, rendering skips the module, so end receives the first filter's output. A
        // later setFilter no longer reaches the root.
        module.innerChainRemove(root);
        assertEquals(2, root.groupFilters.size());
        assertEquals(root.groupFilters.get(0).getOutputTexture(), render());
        module.setFilter(SimpleFilterType.FRESH, 0.5f);
        assertEquals(2, root.groupFilters.size());
    }

    @Test
    public void manifestUnitsAreBuiltWithTheirSetters() {
        FilterResource resource = FilterUtils.filterGroups.get(SimpleFilterType.FRESH);
        FilterRule blend = new FilterRule();
        blend.className = BlendFilter.class.getName();
        // The params map names a setter and its argument. The built BlendFilter ends with
        // blendType "overlay", so the setter was called with that value.
        blend.params = new HashMap<>(Map.of("setBlendType", "overlay"));
        resource.units.add(blend);
        FilterRule skipped = new FilterRule(1);
        skipped.className = BlendFilter.class.getName();
        resource.units.add(skipped);
        // Only the data path names a file here.
        resource.dataPath = resource.lutPath;
        resource.lutPath = null;

        FilterChain chain = (FilterChain) FilterUtils.createFilter(SimpleFilterType.FRESH, FilterUtils.filterGroups);

        // Two filters: the FRESH resource's RuddyFilter unit and the blend unit. The rule made
        // with 1 is not built.
        assertEquals(2, chain.groupFilters.size());
        assertEquals("overlay", ((BlendFilter) chain.groupFilters.get(1)).blendType);
    }
}
