/*
 * Advanced-level filter factory: every type, with no check on the type, is passed straight to
 * FilterUtils together with the resource map.
 */
package com.mm.beauty.filter5

import com.galravan.beauty.module.filter.SimpleFilterType
import com.mm.beauty.filter2.Filter
import com.mm.beauty.filter3.FilterResource
import com.mm.beauty.filter3.FilterUtils

/** 高级逻辑：所有滤镜类型都按映射创建 */
class MappedFilterFactory : FilterFactory {
    override fun create(
        type: SimpleFilterType?,
        map: Map<SimpleFilterType?, FilterResource?>?
    ): Filter? {
        return FilterUtils.createFilter(type, map)
    }
}
