/*
 * Declares an empty marker interface that FaceWarpRenderer implements.
 */
package com.mm.beauty.warp;

public interface FaceWarpMarker {
}
