/*
 * Holds one nullable model-path receiver, which ModelResourceCallback reads after a successful
 * download.
 */
package com.mm.beauty.model

import com.mm.beauty.callback.ModelPathReceiver

/**
 * 模型回调持有者
 */
class ModelCallbackHolder {
    @JvmField
    var callback: ModelPathReceiver? = null
}
