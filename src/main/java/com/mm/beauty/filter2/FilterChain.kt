/*
 * Builds a filter chain by passing the given list unchanged to FilterChainAdapter.
 */
package com.mm.beauty.filter2

class FilterChain(filters: List<Filter>) : FilterChainAdapter(filters)
