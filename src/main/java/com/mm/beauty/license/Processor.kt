/*
 * Generic one-method processor; params may be null.
 */
package com.mm.beauty.license

interface Processor<Params, Result> {
    fun process(params: Params?): Result
}
