/*
 * Holds one frame's bytes, its source size, the filter size and a data format code, all mutable.
 */
package com.galravan.beauty.model

import com.galravan.beauty.model.datamode.AbsSourceDataMode

class MMRenderFrameParams(
    var sourceDataMode: AbsSourceDataMode,
    var frameData: ByteArray,
    var sourceDataWidth: Int,
    var sourceDataHeight: Int,
    var filterWidth: Int,
    var filterHeight: Int,
    var dataFormat: Int
) {
}
