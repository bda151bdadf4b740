package com.mm.beauty.effect

/**
 * Per-effect intensities that a warp update may take; callers pass none yet.
 */
class IntensityParams
