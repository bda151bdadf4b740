package com.mm.beauty.shader;

import android.opengl.GLES20;

import com.mm.beauty.cv.CvResult;

/**
 * The smoothing result: from the source (input 0), its blur (input 1) and the blurred detail
 * (input 2) it mixes the blur into the source where there is little detail, by smoothLevel.
 */
public class RenderOutputFilter extends SmoothBlendFilter {
    /**
     * 0 leaves the source as it is; 1 applies the full flatness.
     */
    public float smoothLevel;
    public CvResult outputCallback;

    @Override
    public String getFragmentShader() {
        // Flatness: detail 0 gives 1, average detail 0.1 gives 0.5, and 0.9 gives 0.1.
        return fragmentHeader(3) +
                "uniform float smoothLevel;\n" +
                "void main() {\n" +
                "    vec4 source = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "    vec3 blurred = texture2D(inputImageTexture1, textureCoordinate).rgb;\n" +
                "    vec3 detail = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
                "    float flatness = 0.1 / ((detail.r + detail.g + detail.b) / 3.0 + 0.1);\n" +
                "    gl_FragColor = vec4(mix(source.rgb, blurred, flatness * smoothLevel), source.a);\n" +
                "}\n";
    }

    @Override
    protected void bindUniforms() {
        // Binds inputs 1 and 2 before the level is set.
        super.bindUniforms();
        GLES20.glUniform1f(uniform("smoothLevel"), smoothLevel);
    }
}
