package com.mm.beauty.filter3;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * One unit of a filter resource: the filter class to build, setters to call on it (name to value)
 * and the file it reads. A unit with a non-zero skip is left out.
 */
public class FilterRule implements Serializable {
    public String className;
    public Map<String, Object> params;
    public String path;
    /**
     * Any non-zero value leaves the unit out; the default is 0.
     */
    public int skip;

    public FilterRule() {
    }

    public FilterRule(int skip) {
        this.skip = skip;
    }

    public boolean isSkipped() {
        return skip != 0;
    }

    public boolean hasFilePath() {
        // False for null as well as for an empty path.
        return !TextUtils.isEmpty(path);
    }
}
