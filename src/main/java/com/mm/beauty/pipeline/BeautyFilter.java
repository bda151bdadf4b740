package com.mm.beauty.pipeline;

import com.mm.beauty.filter2.Filter;

/**
 * The plain filter: draws its input unchanged.
 */
public class BeautyFilter extends Filter {
}
