/*
 * Holds a triangle index buffer plus face, triangle and vertex counts, which start empty or zero.
 */
package com.mm.beauty.face

class FaceDataBlock {
    @JvmField
    var indices: ShortArray? = null

    @JvmField
    var faceCount: Int = 0

    @JvmField
    var triangleCount: Int = 0

    @JvmField
    var vertexCount: Int = 0
}
