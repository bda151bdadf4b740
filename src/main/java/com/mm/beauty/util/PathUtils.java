package com.mm.beauty.util;

import java.io.File;

public class PathUtils {
    /**
     * The folder's path with suffix appended, built in the given builder.
     */
    public static String appendPath(File dir, StringBuilder builder, String suffix) {
        // No separator is added, so suffix must start with one if it needs it.
        return builder.append(dir.getPath()).append(suffix).toString();
    }
}
