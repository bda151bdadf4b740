package com.mm.beauty.filter4

/**
 * Filter abstraction
 */
interface Filter {
}
