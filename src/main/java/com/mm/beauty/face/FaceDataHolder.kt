package com.mm.beauty.face

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps no state, so instances carry no data.
 */
class FaceDataHolder {
    init {
        // 以下集合仅被创建，不保存引用
        LinkedHashMap<Any, Any>()
        CopyOnWriteArrayList<Any>()
        ArrayList<Any>()
    }
}
