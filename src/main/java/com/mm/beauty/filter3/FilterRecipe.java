/*
 * Gson-mapped recipe: the JSON key postprocessingUnits fills the rule list and the key "a" fills
 * the name, and both are read back through getters.
 */
package com.mm.beauty.filter3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterRecipe {

    public List<FilterRule> getUnits() {
        return units;
    }

    @SerializedName("postprocessingUnits")
    public List<FilterRule> units;

    public String getName() {
        return name;
    }

    @SerializedName("a")
    public String name;
}
