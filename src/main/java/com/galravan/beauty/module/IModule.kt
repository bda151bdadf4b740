/*
 * Modules implement adding and removing a Marker through innerChainAdd and innerChainRemove.
 */
package com.galravan.beauty.module

import com.mm.beauty.common.Marker

interface IModule {

    fun innerChainAdd(marker: Marker)

    fun innerChainRemove(marker: Marker)
}
