/*
 * A filter group that also carries file paths; dataPath starts as an empty string and lutPath
 * starts as null.
 */
package com.mm.beauty.filter3;

import android.content.Context;

public class FilterResource extends FilterGroup {

    public String dataPath = "";
    public String lutPath;

    public FilterResource(Context context) {
        super(context);
    }

    public FilterResource() {
    }
}
