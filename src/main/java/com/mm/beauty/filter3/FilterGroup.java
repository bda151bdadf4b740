/*
 * Serializable holder for a name and a list of filter rules; the Context constructor starts an
 * empty list, while the no-argument one leaves units null.
 */
package com.mm.beauty.filter3;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public  class FilterGroup implements Serializable {

    public static final long serialVersionUID = 8953832831202944607L;

    public String name;

    public List<FilterRule> units;

    public FilterGroup(Context context) {
        units = new ArrayList<>();
    }

    public FilterGroup() {
    }

}
