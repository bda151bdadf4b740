/*
 * Module contract that also sets strengths for SimpleBeautyType and SmartBeautyType effects, with
 * each value annotated to lie between 0 and 1.
 */
package com.galravan.beauty.module.beauty

import android.support.annotation.FloatRange
import com.galravan.beauty.module.IModule

interface IBeautyModule : IModule {

    fun setValue(beautyType: SimpleBeautyType, @FloatRange(from = 0.0, to = 1.0) value: Float)

    fun setValue(smartBeautyType: SmartBeautyType, @FloatRange(from = 0.0, to = 1.0) value: Float)
}
