package com.mm.beauty.face

/**
 * Marks face data that has been through a warp update.
 */
class FaceWarpInfo
