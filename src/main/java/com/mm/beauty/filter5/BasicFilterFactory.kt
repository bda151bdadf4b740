/*
 * Builds filters for the basic level: only thirteen listed types go through FilterUtils with the
 * resource map, and any other type, including null, gets a plain BeautyFilter.
 */
package com.mm.beauty.filter5

import com.galravan.beauty.module.filter.SimpleFilterType
import com.mm.beauty.filter2.Filter
import com.mm.beauty.filter3.FilterResource
import com.mm.beauty.filter3.FilterUtils
import com.mm.beauty.pipeline.BeautyFilter

/** 基础逻辑：只支持基础滤镜，其余返回默认滤镜 */
class BasicFilterFactory : FilterFactory {

    /**
     * Built once, on first access, for each factory instance.
     */
    private val basicFilterMap by lazy {
        setOf(
            SimpleFilterType.NATURAL,
            SimpleFilterType.FRESH,
            SimpleFilterType.SOULMATE,
            SimpleFilterType.SUNSHINE,
            SimpleFilterType.BOYHOOD,
            SimpleFilterType.EGRET,
            SimpleFilterType.RETRO,
            SimpleFilterType.STOKER,
            SimpleFilterType.PICNIC,
            SimpleFilterType.FRIDA,
            SimpleFilterType.ROME,
            SimpleFilterType.BROIL,
            SimpleFilterType.BROILF2,
        )
    }

    override fun create(
        type: SimpleFilterType?,
        map: Map<SimpleFilterType?, FilterResource?>?
    ): Filter? {
        // Null never matches, since the set holds only enum constants.
        if (basicFilterMap.contains(type).not()) {
            return BeautyFilter()
        }
        return FilterUtils.createFilter(type, map)
    }
}
