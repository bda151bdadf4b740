/*
 * Keeps one filter of the chosen style and swaps it in the chain when the style changes. setFilter
 * builds a new filter through the lazily created factory only when the type differs. The old
 * filter waits in previousFilter until a chain operator exists to detach it. innerChainAdd records
 * the operator and attaches the current filter at the stored intensity, and innerChainRemove
 * clears the operator and detaches the filter.
 */
package com.mm.beauty.filter

import com.galravan.beauty.module.filter.IFilterModule
import com.galravan.beauty.module.filter.SimpleFilterType
import com.mm.beauty.common.Marker
import com.mm.beauty.filter2.Filter
import com.mm.beauty.filter2.FilterChainAdapter
import com.mm.beauty.filter3.FilterUtils
import com.mm.beauty.filter5.FilterFactoryManager

/**
 * IFilterModule 实现
 */
class FilterModule : IFilterModule {

    private var filterChainOperator: Marker? = null
    private var filter: Filter? = null
    private var previousFilter: Filter? = null
    private var value = 0f
    /**
     * Since this starts at NATURAL with no filter, a first setFilter(NATURAL, v) builds nothing
     * and returns at the null check.
     */
    private var type = SimpleFilterType.NATURAL

    private val filterFactory by lazy {
        FilterFactoryManager.createFilterFactory()
    }

    override fun setFilter(type: SimpleFilterType, value: Float) {
        val rebuild = this.type != type
        if (rebuild) {
            // Kept so it can be detached, now if an operator is set or on a later call.
            previousFilter = filter
            filter = filterFactory.create(type, FilterUtils.filterGroups)
        }
        this.type = type
        this.value = value

        // With no filter, the call stops after recording type and value.
        val f = this.filter ?: return

        if (f is FilterChainAdapter) {
            // Intensity is updated on every call, even when the type is unchanged.
            f.intensity = value
        }

        // Without an operator nothing is attached and previousFilter stays pending.
        val operator = filterChainOperator ?: return

        // The old filter is detached before the new one is attached.
        if (previousFilter != null) {
            (operator as FilterChainAdapter).detach(previousFilter!!)
            previousFilter = null
        }

        // 更新过滤器
        if (rebuild) {
            (operator as FilterChainAdapter).attach(f)
        }
    }

    override fun innerChainAdd(filterChainModifyOperator: Marker) {
        // Stored so later setFilter calls can swap filters in this chain.
        filterChainOperator = filterChainModifyOperator
        if (filter != null) {
            if (this.filter is FilterChainAdapter) {
                (this.filter as FilterChainAdapter).intensity = value
            }
            (filterChainModifyOperator as FilterChainAdapter).attach(filter!!)
        }
    }

    override fun innerChainRemove(filterChainModifyOperator: Marker) {
        filterChainOperator = null
        if (filter != null) (filterChainModifyOperator as FilterChainAdapter).detach(filter!!)
    }
}
