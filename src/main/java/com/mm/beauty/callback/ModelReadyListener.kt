/*
 * Declares an empty interface in the callback package that has no members.
 */
package com.mm.beauty.callback

interface ModelReadyListener
