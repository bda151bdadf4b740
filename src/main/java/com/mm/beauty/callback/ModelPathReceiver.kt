/*
 * Declares an empty interface; ModelCallbackHolder stores one to receive model file paths.
 */
package com.mm.beauty.callback

interface ModelPathReceiver
