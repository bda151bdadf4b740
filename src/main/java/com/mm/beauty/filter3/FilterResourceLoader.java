/*
 * Makes sure the bundled filter archive is unpacked into the filter data folder, then turns each
 * subfolder into a FilterResource. Extraction is gated by a stored version number, so it runs on a
 * version change or when the folder is missing or empty. Each folder's file names are scanned to
 * build a list of FilterRule units. Lookup images become RuddyFilter units, while overlays and the
 * Classic light and dark images become BlendFilter units. A manifest.json adds its own units and
 * may replace the display name. The finished map is stored in the static FilterUtils.filterGroups
 * before onFilterReady fires, so listeners can read it from there.
 */
package com.mm.beauty.filter3;

import android.content.Context;
import android.text.TextUtils;

import com.galravan.beauty.inter.OnFilterResourcePrepareListener;
import com.galravan.beauty.module.filter.SimpleFilterType;
import com.mm.beauty.blend.BlendFilter;
import com.mm.beauty.json.GsonUtils;
import com.mm.beauty.facewarp.PreferenceStore;
import com.mm.beauty.pipeline.BeautyFilter;
import com.mm.beauty.pipeline.RuddyFilter;
import com.mm.beauty.util.PathUtils;
import com.mm.mmutil.FileUtil;
import com.mm.mmutil.app.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extracts the bundled filter archive if needed, builds the FilterUtils map keyed by filter
 * type, then notifies the listener on the calling thread.
 */
public final class FilterResourceLoader implements Runnable {
    /**
     * Used only to copy the asset archive; each FilterResource is built with
     * AppContext.getContext() instead.
     */
    public final Context context;

    /**
     * May be null, in which case run finishes without notifying anyone.
     */
    public final OnFilterResourcePrepareListener listener;

    public FilterResourceLoader(Context context, OnFilterResourcePrepareListener onFilterResourcePrepareListener) {
        this.context = context;
        this.listener = onFilterResourcePrepareListener;
    }

    @Override
    public void run() {
        File filterDir = FilterUtils.getFilterDataDir();
        // Re-extract the bundled filters when the stored version differs or the folder is empty.
        if (3 != PreferenceStore.preferences.getInt("key_demo_filter_version", -1) || !filterDir.exists()
                || filterDir.list().length <= 0) {
            // The old folder is deleted first so filters from an earlier archive do not remain
            // beside the new ones.
            if (filterDir.exists()) {
                FileUtil.deleteDir(filterDir);
            }
            // The listing below reads FilterUtils.getFilterDataDir(), so unzipping into the files
            // directory must produce that folder.
            FileUtil.copyAssets(this.context, "filterData.zip", new File(FilterUtils.getFilesDir(), "filterData.zip"));
            FileUtil.unzip(new File(FilterUtils.getFilesDir(), "filterData.zip").getAbsolutePath(),
                    FilterUtils.getFilesDir().getAbsolutePath(), false);
            // The version is stored only after copy and unzip return. If either throws, the next
            // run tries the extraction again.
            PreferenceStore.putInt("key_demo_filter_version", 3);
        }
        // Listed again after any extraction, so a freshly unpacked folder is seen.
        File[] files = FilterUtils.getFilterDataDir().listFiles();
        Map<SimpleFilterType, FilterResource> map;
        // listFiles returns null when the folder is missing or unreadable, leaving
        // FilterUtils.filterGroups null.
        if (files == null) {
            map = null;
        } else {
            map = new HashMap<>();
            // Each top-level entry is handled on its own. listFiles gives no fixed order, which
            // matters only when two folders map to the same key.
            for (File filterFolder : files) {
                FilterResource filterInfo = new FilterResource(AppContext.getContext());
                // Skips the archive metadata folder; the lowercase comparison also catches
                // "__MACOSX".
                if (!filterFolder.getPath().toLowerCase().endsWith("__macosx")) {
                    filterInfo.name = filterFolder.getName();
                    // Both paths are set whether or not the files exist in the folder.
                    filterInfo.lutPath = PathUtils.appendPath(filterFolder, new StringBuilder(), "/lookup.png");
                    filterInfo.dataPath = PathUtils.appendPath(filterFolder, new StringBuilder(), "/manifest.json");
                    if (!TextUtils.isEmpty(filterInfo.name)) {
                        // Plain files (list() returns null) and empty folders keep units unset but
                        // still reach the map below.
                        if (filterFolder.list() != null && filterFolder.list().length != 0) {
                            List<String> fileNames = Arrays.asList(filterFolder.list());
                            ArrayList<FilterRule> items = new ArrayList<>();
                            // Units are added in the order list() returns the names, which the
                            // file system decides.
                            for (String fileName : fileNames) {
                                // Lookup tables become RuddyFilter items; every other file is
                                // checked against overlay, blend and manifest names.
                                if (!fileName.contains("Lookup.png") && !fileName.contains("lookup.png")) {
                                    // Any entry whose name contains "overlays" triggers a read of
                                    // the "overlays" subfolder under this filter folder.
                                    if (fileName.contains("overlays")) {
                                        File overlayDir = new File(PathUtils.appendPath(filterFolder, new StringBuilder(), "/overlays"));
                                        if (overlayDir.exists()) {
                                            for (File overlayFile : overlayDir.listFiles()) {
                                                String overlayName = overlayFile.getName();
                                                // The name is split on literal dots, so
                                                // "a.Screen.png" gives three parts with "Screen" in
                                                // the middle. Names with more or fewer dots are
                                                // ignored.
                                                String[] nameParts = overlayName.split("\\.");
                                                // Overlay names must be name.type.ext; the middle
                                                // part picks the blend mode or RuddyFilter.
                                                if (nameParts.length == 3) {
                                                    String blendType = nameParts[1];
                                                    // A middle part containing "Lookup", as in
                                                    // "x.Lookup.png", makes a RuddyFilter unit instead
                                                    // of a blend.
                                                    if (blendType.contains("Lookup")) {
                                                        FilterRule item = new FilterRule(0);
                                                        item.className = RuddyFilter.class.getName();
                                                        item.path = filterFolder.getPath() + "/overlays/" + overlayName;
                                                        items.add(item);
                                                    } else {
                                                        FilterRule item = new FilterRule(0);
                                                        item.className = BlendFilter.class.getName();
                                                        // The single params entry carries the raw middle
                                                        // part of the file name as a String.
                                                        Map<String, Object> params = new HashMap<>();
                                                        params.put("setBlendType", blendType);
                                                        item.params = params;
                                                        item.path = overlayFile.getAbsolutePath();
                                                        items.add(item);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (fileName.contains("Classic.Dark.png")) {
                                        FilterRule item = new FilterRule(0);
                                        item.className = BlendFilter.class.getName();
                                        item.path = PathUtils.appendPath(filterFolder, new StringBuilder(), "/Classic.Dark.png");
                                        items.add(item);
                                    } else if (fileName.contains("manifest.json")) {
                                        File manifestFile = new File(PathUtils.appendPath(filterFolder, new StringBuilder(), "/manifest.json"));
                                        // The text is trimmed, so a whitespace-only manifest
                                        // counts as empty and is not parsed.
                                        String json = GsonUtils.readFile(manifestFile.getAbsolutePath()).trim();
                                        FilterRecipe manifest;
                                        // manifest is assigned only when json is non-empty, thanks
                                        // to short-circuit evaluation.
                                        if (!TextUtils.isEmpty(json)
                                                && (manifest = GsonUtils.gson.fromJson(json, FilterRecipe.class)) != null
                                                && manifest.getUnits() != null) {
                                            // Manifest units keep their manifest order. A unit
                                            // with a file path gets it prefixed, so "a.png"
                                            // becomes "<folder>/a.png". It is the same object
                                            // already in items, so the list sees the new path.
                                            for (FilterRule item : manifest.getUnits()) {
                                                items.add(item);
                                                if (item.hasFilePath()) {
                                                    item.path = filterFolder.getPath() + "/" + item.path;
                                                }
                                            }
                                            // Only the display name changes; the map key below
                                            // still comes from the folder name.
                                            if (!TextUtils.isEmpty(manifest.getName())) {
                                                filterInfo.name = manifest.getName();
                                            }
                                        }
                                    } else {
                                        File lightFile;
                                        // The light image is used only when it exists and is
                                        // non-empty.
                                        if (fileName.contains("Classic.Light.png")
                                                && (lightFile = new File(PathUtils.appendPath(filterFolder, new StringBuilder(),
                                                "/Classic.Light.png"))).exists() && lightFile.length() > 0L) {
                                            FilterRule item = new FilterRule(0);
                                            item.className = BlendFilter.class.getName();
                                            item.path = lightFile.getAbsolutePath();
                                            items.add(item);
                                        }
                                    }
                                } else {
                                    // Reached for names containing "Lookup.png" or "lookup.png".
                                    FilterRule item = new FilterRule(0);
                                    item.className = RuddyFilter.class.getName();
                                    item.path = filterFolder.getPath() + "/" + fileName;
                                    items.add(item);
                                }
                                if (fileName.length() == 0) {
                                    FilterRule item = new FilterRule(0);
                                    item.className = BeautyFilter.class.getName();
                                    items.add(item);
                                }
                            }
                            // Replaces any earlier units for this resource with the list just
                            // built.
                            filterInfo.units = items;
                        }
                        try {
                            // The key is the folder name upper-cased with Locale.ROOT, so folder
                            // "abc" needs a constant ABC. valueOf throws for any other name; that
                            // is caught here and the folder is left out. A later folder with the
                            // same key replaces an earlier one.
                            map.put(SimpleFilterType.valueOf(filterFolder.getName().toUpperCase(Locale.ROOT)), filterInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Stored even when null, so a failed listing replaces any earlier map.
        FilterUtils.filterGroups = map;
        OnFilterResourcePrepareListener listener = this.listener;
        if (listener != null) {
            listener.onFilterReady();
        }
    }
}
