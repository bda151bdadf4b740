package com.mm.beauty.filter2;

import android.opengl.GLES20;

/**
 * A filter whose shader samples neighbours: it gets one texel of its output size as
 * texelWidthOffset and texelHeightOffset.
 */
public class ShaderFilter extends Filter {
    @Override
    protected void bindUniforms() {
        // Example: an output 720 wide gives 1/720, one pixel in texture coordinates.
        GLES20.glUniform1f(uniform("texelWidthOffset"), 1f / outputWidth);
        GLES20.glUniform1f(uniform("texelHeightOffset"), 1f / outputHeight);
    }
}
