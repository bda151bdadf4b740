package com.mm.beauty.blend;

import com.mm.beauty.pipeline.BeautyFilter;

/**
 * An overlay unit of a filter resource; the blend mode comes from the overlay's file name.
 */
public class BlendFilter extends BeautyFilter {
    /**
     * Taken from the overlay's file name; null until setBlendType runs.
     */
    public String blendType;

    public void setBlendType(String blendType) {
        this.blendType = blendType;
    }
}
