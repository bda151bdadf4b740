/*
 * Module contract that applies a SimpleFilterType with a strength annotated to range from 0 to 1.
 */
package com.galravan.beauty.module.filter

import android.support.annotation.FloatRange
import com.galravan.beauty.module.IModule

interface IFilterModule : IModule {

    fun setFilter(filterType: SimpleFilterType, @FloatRange(from = 0.0, to = 1.0) value: Float)
}
