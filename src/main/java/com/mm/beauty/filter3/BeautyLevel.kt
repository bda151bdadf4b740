package com.mm.beauty.filter3

import kotlin.jvm.JvmField

/** 美颜等级 */
enum class BeautyLevel(@JvmField val level: Int) {
    /**
     * The numeric level values are what the managers compare against; -1 marks "not yet set" for
     * their set-once rule.
     */
    LEVEL_DEFAULT(-1), // 默认
    LEVEL_BASIC(1),// 基础的调整
    LEVEL_ADAVANC(2),// 更多调整
}
