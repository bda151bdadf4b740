/*
 * Holds the process-wide warp level, kept apart from FilterFactoryManager's level, and maps it to
 * a new adjuster: 1 gives BasicWarpAdjuster, 2 gives AdvancedWarpAdjuster, and any other value
 * gives NoopWarpAdjuster.
 */
package com.mm.beauty.warp2

import com.mm.beauty.filter3.BeautyLevel
import kotlin.jvm.JvmField
import kotlin.jvm.Volatile

/**
 * 单例：管理当前等级并提供工厂创建具体逻辑
 */
object WarpLevelManager {
    @JvmField
    @Volatile
    var currentLevel: Int = BeautyLevel.LEVEL_DEFAULT.level

    /** 设置等级（仅在仍为默认等级时生效） */
    fun setLevel(level: Int) {
        // Once a non-default level is set it sticks, but setLevel(-1) leaves the level open to
        // change.
        if (currentLevel != BeautyLevel.LEVEL_DEFAULT.level) return;
        currentLevel = level
    }

    /** 根据当前等级返回适配器实现 */
    fun createAdjuster(): WarpAdjuster {
        return when (currentLevel) {
            BeautyLevel.LEVEL_BASIC.level -> BasicWarpAdjuster()
            BeautyLevel.LEVEL_ADAVANC.level -> AdvancedWarpAdjuster()
            else -> NoopWarpAdjuster()
        }
    }
}
