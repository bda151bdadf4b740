package com.mm.beauty.common

// marker interface
interface Marker
