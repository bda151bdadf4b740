/*
 * Draws its input through a three-input shader. Input 0 is the frame, and inputs 1 and 2 are
 * textures made from the two bitmaps on the first enabled frame and kept until release. While
 * disabled, no textures are bound and the level uniform is 0, so mix returns the frame's colour
 * whatever units 1 and 2 hold.
 */
package com.mm.beauty.whitening;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.mm.beauty.facewarp.GlUtils;
import com.mm.beauty.filter2.Filter;
import com.mm.beauty.filter3.FilterUtils;
import com.mm.beauty.pipeline.RuddyFilter;

/**
 * Whitening: each channel goes through the curve (a 256x1 image), then the colour through the
 * lookup table, and the result is mixed in by whiteningLevel. Off, it draws its input unchanged.
 */
public class WhiteningFilter extends Filter {
    public Bitmap curveBitmap;
    public Bitmap lookupBitmap;
    public boolean enabled;
    public float whiteningLevel;

    private int curveTexture;
    private int lookupTexture;

    @Override
    public String getFragmentShader() {
        // Each channel reads the curve at its own value and keeps only its own channel, e.g. red
        // 0.5 takes the red of the curve's middle texel.
        return fragmentHeader(3) +
                "uniform float whiteningLevel;\n" +
                RuddyFilter.LOOKUP_FUNCTION +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "    vec4 curved = vec4(texture2D(inputImageTexture1, vec2(color.r, 0.5)).r,\n" +
                "            texture2D(inputImageTexture1, vec2(color.g, 0.5)).g,\n" +
                "            texture2D(inputImageTexture1, vec2(color.b, 0.5)).b, color.a);\n" +
                "    gl_FragColor = mix(color, lookup(inputImageTexture2, curved), whiteningLevel);\n" +
                "}\n";
    }

    @Override
    protected void bindUniforms() {
        if (enabled) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // A zero handle means the texture is not yet made. The bitmap is read only at that
            // point, so replacing it later leaves the texture unchanged.
            if (curveTexture == 0) {
                curveTexture = FilterUtils.createTexture(curveBitmap);
            }
            GlUtils.INSTANCE.bindTextureUnit(1, uniform("inputImageTexture1"), curveTexture);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            if (lookupTexture == 0) {
                lookupTexture = FilterUtils.createTexture(lookupBitmap);
            }
            GlUtils.INSTANCE.bindTextureUnit(2, uniform("inputImageTexture2"), lookupTexture);
        }
        GLES20.glUniform1f(uniform("whiteningLevel"), enabled ? whiteningLevel : 0f);
    }

    @Override
    public void release() {
        super.release();
        if (curveTexture != 0 || lookupTexture != 0) {
            // One call deletes both textures, since GL ignores the name zero. This still works
            // when only one texture was made.
            GLES20.glDeleteTextures(2, new int[]{curveTexture, lookupTexture}, 0);
            curveTexture = 0;
            lookupTexture = 0;
        }
    }
}
