package com.mm.beauty.filter2;

import android.opengl.GLES20;

import com.mm.beauty.facewarp.GlUtils;
import com.mm.beauty.gl.RenderTarget;
import com.mm.beauty.render.RenderContext;

import java.nio.FloatBuffer;

/**
 * A node of the render graph: draws its input texture into its own render target with its shaders
 * (a pass-through by default), then hands the output texture on to its targets. The output has the
 * input's size unless setTextureSize fixes it. GL work happens on the render thread only: prepare()
 * builds the coordinate buffers without GL, and the program is built on the first frame.
 */
public class Filter extends RenderContext {
    /**
     * A full-screen quad drawn as a triangle strip: two floats per vertex, so the stride is 8
     * bytes.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * One texture corner for each vertex above, in the same order; 0,0 pairs with -1,-1.
     */
    private static final float[] TEXTURE_COORDINATES = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public int inputTexture;
    public RenderTarget outputTarget;
    public int outputWidth;
    public int outputHeight;

    public float clearRed;
    public float clearGreen;
    public float clearBlue;
    /**
     * Clears to opaque black unless a subclass changes the colour.
     */
    public float clearAlpha = 1f;

    public int program;
    public FloatBuffer vertexBuffer;
    public FloatBuffer[] textureCoordBuffers;
    /**
     * Picks which of textureCoordBuffers draw uses; prepare builds only index 0.
     */
    public int textureCoordIndex;
    public int positionHandle;
    public int textureCoordHandle;
    public int textureHandle;

    private int fixedWidth;
    private int fixedHeight;

    public String getVertexShader() {
        return "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "    textureCoordinate = inputTextureCoordinate;\n" +
                "    gl_Position = position;\n" +
                "}\n";
    }

    public String getFragmentShader() {
        return fragmentHeader(1) +
                "void main() {\n" +
                "    gl_FragColor = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "}\n";
    }

    /**
     * The start of a fragment shader that reads the given number of inputs, inputImageTexture0 on.
     */
    protected static String fragmentHeader(int inputs) {
        StringBuilder header = new StringBuilder("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n");
        // Example: fragmentHeader(2) declares inputImageTexture0 and inputImageTexture1.
        for (int i = 0; i < inputs; i++) {
            header.append("uniform sampler2D inputImageTexture").append(i).append(";\n");
        }
        return header.toString();
    }

    public void prepare() {
        vertexBuffer = GlUtils.INSTANCE.toFloatBuffer(null, VERTICES);
        textureCoordBuffers = new FloatBuffer[]{GlUtils.INSTANCE.toFloatBuffer(null, TEXTURE_COORDINATES)};
    }

    /**
     * Fixes the output size; 0 for either goes back to the input's size.
     */
    public void setTextureSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
    }

    public int getOutputTexture() {
        // 0 before the first render and after release.
        return outputTarget == null ? 0 : outputTarget.textures[0];
    }

    /**
     * A new input texture from source: drawn at once, and the output handed on.
     */
    public void onIndexChanged(int index, RenderContext source, boolean newData) {
        inputTexture = index;
        // With a null source, the last size, detection result and face data stay as they were.
        if (source != null) {
            setWidth(source.width);
            setHeight(source.height);
            cvResult = source.cvResult;
            faceParams = source.faceParams;
        }
        render();
        // Read after render, because render may replace the target and with it the texture id.
        currentIndex = getOutputTexture();
        notifyFilters();
    }

    protected void render() {
        // Builds the buffers when prepare never ran.
        if (vertexBuffer == null) {
            prepare();
        }
        // Built on the first frame, on the render thread where a GL context is current.
        if (program == 0) {
            program = GlUtils.INSTANCE.createProgram(getVertexShader(), getFragmentShader());
            positionHandle = GLES20.glGetAttribLocation(program, "position");
            textureCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
            // Subclasses look up their other uniforms by name while binding.
            textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture0");
        }
        // Both fixed sizes must be set, or neither counts. Example: 720x0 keeps the input size.
        int targetWidth = fixedWidth > 0 && fixedHeight > 0 ? fixedWidth : width;
        int targetHeight = fixedWidth > 0 && fixedHeight > 0 ? fixedHeight : height;
        // A new size makes a new target, so the output texture id changes.
        if (outputTarget == null || outputWidth != targetWidth || outputHeight != targetHeight) {
            if (outputTarget != null) {
                outputTarget.release();
            }
            outputWidth = targetWidth;
            outputHeight = targetHeight;
            outputTarget = new RenderTarget();
            outputTarget.create(outputWidth, outputHeight);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputTarget.framebuffers[0]);
        draw();
        // Rebinds the default framebuffer so later GL work does not draw into this target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void draw() {
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // Rewound because the GL call reads from the buffer's current position.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        FloatBuffer textureCoordBuffer = textureCoordBuffers[textureCoordIndex];
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Input 0 always sits on unit 0; subclasses bind their other textures to unit 1 and up.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(textureHandle, 0);
        // Called after glUseProgram, because uniforms go to the program in use.
        bindUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        afterDraw();
    }

    /**
     * Sets a subclass's own uniforms and extra textures, just before drawing.
     */
    protected void bindUniforms() {
    }

    protected int uniform(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    public void afterDraw() {
        // Turned off so the next filter's program does not get these arrays enabled.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            // Zeroed so the next render builds a fresh program.
            program = 0;
        }
        if (outputTarget != null) {
            outputTarget.release();
            // Nulled so the next render makes a new target.
            outputTarget = null;
        }
    }
}
