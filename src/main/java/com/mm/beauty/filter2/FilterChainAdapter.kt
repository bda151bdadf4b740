package com.mm.beauty.filter2

import com.mm.beauty.common.Marker
import com.mm.beauty.pipeline.RuddyFilter

/**
 * A group whose filters run in one line, each feeding the next. Modules put their filters into
 * the line before its last filter, the modules' end filter.
 */
open class FilterChainAdapter(filters: List<Filter>) : BaseFilterGroup(), Marker {

    /**
     * Reaches every filter in the line that has an intensity.
     */
    var intensity: Float = 1f
        set(value) {
            field = value
            // Only RuddyFilters take an intensity. Filters added later keep their own value.
            groupFilters.forEach { if (it is RuddyFilter) it.intensity = value }
        }

    init {
        filters.forEach { addFilter(it) }
    }

    override fun addFilter(filter: Filter) {
        insert(groupFilters.size, filter)
    }

    fun attach(filter: Filter) {
        // Goes in before the end filter, or first into an empty line. Example: with 3 filters it
        // goes to index 2.
        insert(maxOf(groupFilters.size - 1, 0), filter)
    }

    @Synchronized
    fun detach(filter: Filter) {
        val position = groupFilters.indexOf(filter)
        if (position < 0) return
        val previous = groupFilters.getOrNull(position - 1)
        // The last filter's next is the group itself.
        val next = groupFilters.getOrNull(position + 1) ?: this
        previous?.removeTarget(filter)
        filter.removeTarget(next)
        groupFilters.removeAt(position)
        // Joins the neighbours so the line stays unbroken.
        previous?.addTarget(next)
        resetEnds()
    }

    @Synchronized
    private fun insert(position: Int, filter: Filter) {
        // A filter already in the line is not added twice.
        if (groupFilters.contains(filter)) return
        val previous = groupFilters.getOrNull(position - 1)
        val next = groupFilters.getOrNull(position) ?: this
        previous?.removeTarget(next)
        previous?.addTarget(filter)
        filter.addTarget(next)
        groupFilters.add(position, filter)
        resetEnds()
    }

    private fun resetEnds() {
        // The ends follow the list: the first filter takes input, the last gives output.
        firstFilters.clear()
        excludedInputs.clear()
        groupFilters.firstOrNull()?.let { setFirstFilter(it) }
        groupFilters.lastOrNull()?.let { setLastFilter(it) }
    }
}
