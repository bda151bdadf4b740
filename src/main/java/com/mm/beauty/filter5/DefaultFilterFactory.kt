/*
 * Fallback factory for unrecognised levels: it ignores both type and map and returns a new
 * BeautyFilter on every call.
 */
package com.mm.beauty.filter5

import com.galravan.beauty.module.filter.SimpleFilterType
import com.mm.beauty.filter2.Filter
import com.mm.beauty.filter3.FilterResource
import com.mm.beauty.pipeline.BeautyFilter

/** 默认逻辑 */
class DefaultFilterFactory : FilterFactory {
    override fun create(
        type: SimpleFilterType?,
        map: Map<SimpleFilterType?, FilterResource?>?
    ): Filter? {
        return BeautyFilter();
    }
}
