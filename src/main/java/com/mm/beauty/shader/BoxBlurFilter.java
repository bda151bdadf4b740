/*
 * Supplies GLSL sources for a nine-tap box blur to ShaderFilter. The vertex shader precomputes the
 * eight neighbour coordinates into varyings, and the fragment shader only samples and averages
 * them. The blur direction and spacing come from the texelWidthOffset and texelHeightOffset
 * uniforms.
 */
package com.mm.beauty.shader;

import com.mm.beauty.filter2.ShaderFilter;

/**
 * Averages the center texel with eight neighbours along one direction.
 */
public class BoxBlurFilter extends ShaderFilter {
    /**
     * singleStepOffset is (texelWidthOffset, texelHeightOffset); textureShift_k packs the
     * coordinate minus k steps in xy and plus k steps in zw, for k = 1 to 4. For example,
     * texelWidthOffset 1/360 with texelHeightOffset 0 gives horizontal taps at ±1/360 through
     * ±4/360. Computing these per vertex lets the rasterizer interpolate them, so the fragment
     * shader does no coordinate arithmetic.
     */
    @Override
    public String getVertexShader() {
        return "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec4 textureShift_1;\n" +
                "varying vec4 textureShift_2;\n" +
                "varying vec4 textureShift_3;\n" +
                "varying vec4 textureShift_4;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "\n" +
                "void main() {\n" +
                "    textureCoordinate = inputTextureCoordinate;\n" +
                "    gl_Position = position;\n" +
                "    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
                "    textureShift_1 = vec4(inputTextureCoordinate.st - singleStepOffset, inputTextureCoordinate.st + singleStepOffset);\n" +
                "    textureShift_2 = vec4(inputTextureCoordinate.st - 2.0 * singleStepOffset, inputTextureCoordinate.st + 2.0 * singleStepOffset);\n" +
                "    textureShift_3 = vec4(inputTextureCoordinate.st - 3.0 * singleStepOffset, inputTextureCoordinate.st + 3.0 * singleStepOffset);\n" +
                "    textureShift_4 = vec4(inputTextureCoordinate.st - 4.0 * singleStepOffset, inputTextureCoordinate.st + 4.0 * singleStepOffset);\n" +
                "}\n";
    }

    /**
     * Sums the centre and eight shifted RGB samples, then scales by 0.1111, which is roughly 1/9,
     * so a pure white input comes out as 0.9999. Alpha is forced to 1.0, so the input alpha is
     * dropped.
     */
    @Override
    public String getFragmentShader() {
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec4 textureShift_1;\n" +
                "varying vec4 textureShift_2;\n" +
                "varying vec4 textureShift_3;\n" +
                "varying vec4 textureShift_4;\n" +
                "void main() {\n" +
                "mediump vec3 sum = texture2D(inputImageTexture0, textureCoordinate).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_1.xy).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_1.zw).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_2.xy).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_2.zw).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_3.xy).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_3.zw).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_4.xy).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_4.zw).rgb;\n" +
                " \n" +
                "    gl_FragColor = vec4(sum * 0.1111, 1.0);\n" +
                "}\n";
    }
}
