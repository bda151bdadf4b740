package com.mm.beauty.shader;

import android.opengl.GLES20;

import com.mm.beauty.facewarp.GlUtils;
import com.mm.beauty.filter2.Filter;
import com.mm.beauty.render.RenderContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Takes several inputs, in the order registerSource names their sources, and draws once each of
 * them has brought this frame's texture; input i is inputImageTexture{i}. Its own shader gives the
 * squared difference between the source (input 0) and its blur (input 1): high on edges and detail,
 * low on smooth skin.
 */
public class SmoothBlendFilter extends Filter {
    protected final List<RenderContext> sources = new ArrayList<>();
    protected int[] inputTextures = new int[0];
    private final Set<RenderContext> arrived = new HashSet<>();

    public void registerSource(RenderContext source) {
        sources.add(source);
        // The array is rebuilt, dropping any textures already received, so register every source
        // before the first frame.
        inputTextures = new int[sources.size()];
    }

    @Override
    public void onIndexChanged(int index, RenderContext source, boolean newData) {
        int slot = sources.indexOf(source);
        // Input from an unregistered source is dropped.
        if (slot < 0) {
            return;
        }
        inputTextures[slot] = index;
        arrived.add(source);
        // Waits for every source; a source that sends twice only overwrites its slot.
        if (arrived.size() < sources.size()) {
            return;
        }
        arrived.clear();
        // Size, detection result and face data come from the first source.
        super.onIndexChanged(inputTextures[0], sources.get(0), newData);
    }

    @Override
    public String getFragmentShader() {
        // Example: a difference of 0.1 gives 0.01 * 50 = 0.5; from about 0.14 up the result is 1.
        return fragmentHeader(2) +
                "void main() {\n" +
                "    vec3 difference = texture2D(inputImageTexture0, textureCoordinate).rgb\n" +
                "            - texture2D(inputImageTexture1, textureCoordinate).rgb;\n" +
                "    gl_FragColor = vec4(min(difference * difference * 50.0, 1.0), 1.0);\n" +
                "}\n";
    }

    @Override
    protected void bindUniforms() {
        // Starts at 1 because draw puts input 0 on unit 0.
        for (int i = 1; i < inputTextures.length; i++) {
            GlUtils.INSTANCE.bindTextureUnit(i, uniform("inputImageTexture" + i), inputTextures[i]);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
