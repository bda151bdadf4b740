/*
 * Holds the process-wide filter level and maps it to a new factory on each call: 1 gives
 * BasicFilterFactory, 2 gives MappedFilterFactory, and any other value gives DefaultFilterFactory.
 */
package com.mm.beauty.filter5

import com.mm.beauty.filter3.BeautyLevel
import kotlin.jvm.JvmField
import kotlin.jvm.Volatile

/**
 * 单例：管理当前等级并提供工厂创建具体逻辑
 */
object FilterFactoryManager {
    @JvmField
    @Volatile
    var currentLevel: Int = BeautyLevel.LEVEL_DEFAULT.level

    /** 设置等级（仅在仍为默认等级时生效） */
    fun setLevel(level: Int) {
        // One-shot: after setLevel(2), a later setLevel(1) is ignored, and the level can change
        // only while it is still -1.
        if (currentLevel != BeautyLevel.LEVEL_DEFAULT.level) return;
        currentLevel = level
    }

    /** 根据当前等级返回工厂实现 */
    fun createFilterFactory(): FilterFactory {
        return when (currentLevel) {
            BeautyLevel.LEVEL_BASIC.level -> BasicFilterFactory()
            BeautyLevel.LEVEL_ADAVANC.level -> MappedFilterFactory()
            else -> DefaultFilterFactory()
        }
    }
}
