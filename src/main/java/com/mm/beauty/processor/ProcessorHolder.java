package com.mm.beauty.processor;

import com.momocv.beauty.BeautyProcessor;

/**
 * Holds the warp processor, created on first use and released with its filter.
 */
public class ProcessorHolder {
    public BeautyProcessor processor;
}
