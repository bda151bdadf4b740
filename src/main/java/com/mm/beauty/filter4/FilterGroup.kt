package com.mm.beauty.filter4

/**
 * A Filter group holding child filters
 */
abstract class FilterGroup : Filter {
    /**
     * Entries may be null.
     */
    val filters: MutableList<Filter?> = ArrayList()
}
