package com.mm.beauty.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.mm.beauty.facewarp.GlUtils;
import com.mm.beauty.filter2.Filter;
import com.mm.beauty.filter3.FilterUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lookup-table filter: maps each colour through a 512x512 table of 8x8 tiles of 64x64 (blue picks
 * the tile, red and green the place in it) and mixes the result in by intensity. The table comes
 * from the file at dataPath, else from the asset lutFileName; it is loaded on the first frame.
 */
public class RuddyFilter extends Filter {
    /**
     * GLSL: the colour that the table in sampler lut gives for color.
     */
    public static final String LOOKUP_FUNCTION = "vec4 lookup(sampler2D lut, vec4 color) {\n" +
            "    float blue = color.b * 63.0;\n" +
            "    vec2 tile1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
            "    vec2 tile2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
            "    vec2 inTile = 0.5 + color.rg * 63.0;\n" +
            "    vec4 color1 = texture2D(lut, (tile1 * 64.0 + inTile) / 512.0);\n" +
            "    vec4 color2 = texture2D(lut, (tile2 * 64.0 + inTile) / 512.0);\n" +
            "    return vec4(mix(color1, color2, fract(blue)).rgb, color.a);\n" +
            "}\n";

    public Context context;
    public String lutFileName;
    public String dataPath;
    public boolean enabled = true;
    /**
     * 0 gives the input colour and 1 the full table colour; values in between mix the two.
     */
    public float intensity = 1f;

    /**
     * 0 until the first frame loads the table, and 0 again after release.
     */
    private int lookupTexture;

    /**
     * Only records the asset; the table is read on the first frame.
     */
    public void loadLightRoomFilters(Context context, String path) {
        this.context = context;
        this.lutFileName = path;
    }

    @Override
    public String getFragmentShader() {
        return fragmentHeader(2) +
                "uniform float intensity;\n" +
                LOOKUP_FUNCTION +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "    gl_FragColor = mix(color, lookup(inputImageTexture1, color), intensity);\n" +
                "}\n";
    }

    @Override
    protected void bindUniforms() {
        // Unit 0 holds the input, so unit 1 is made active before the table texture is made.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        if (lookupTexture == 0) {
            Bitmap table = loadTable();
            lookupTexture = FilterUtils.createTexture(table);
            if (table != null) {
                table.recycle();
            }
        }
        GlUtils.INSTANCE.bindTextureUnit(1, uniform("inputImageTexture1"), lookupTexture);
        // Disabled sends 0, and mix then returns the input colour while the table stays bound.
        GLES20.glUniform1f(uniform("intensity"), enabled ? intensity : 0f);
    }

    private Bitmap loadTable() {
        // dataPath wins over the asset.
        if (dataPath != null) {
            return BitmapFactory.decodeFile(dataPath);
        }
        if (context == null || lutFileName == null) {
            return null;
        }
        try (InputStream input = context.getAssets().open(lutFileName)) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void release() {
        super.release();
        if (lookupTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = 0;
        }
    }
}
