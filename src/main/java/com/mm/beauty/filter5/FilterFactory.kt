/*
 * Contract each level-specific factory meets: given a filter type and a resource map, produce the
 * Filter to use.
 */
package com.mm.beauty.filter5

import com.galravan.beauty.module.filter.SimpleFilterType
import com.mm.beauty.filter2.Filter
import com.mm.beauty.filter3.FilterResource

/**
 * 滤镜工厂接口
 */
interface FilterFactory {
    fun create(
        type: SimpleFilterType?,
        map: Map<SimpleFilterType?, FilterResource?>?
    ): Filter?
}
