/*
 * Warps the input texture so that each of two ellipses, one per eye, is magnified toward its
 * center. The rest of the image is copied unchanged. The eye fields are plain public properties.
 * bindAttributes uploads all of them as uniforms on every draw, after the base class has bound the
 * vertex and texture buffers. The uniform locations are looked up once, when the base class first
 * builds the program. This filter adds no coordinates or textures of its own, so they must already
 * be in the base class lists when draw runs.
 */
package com.mm.beauty.filter4

import android.opengl.GLES20

class EyeWarpFilter : GlFilter(1, 1) {
    /**
     * Uniform locations are filled in by queryLocations once the program is linked. They stay 0
     * until the first draw.
     */
    private var textureSizeHandle: Int = 0
    private var centerLeftHandle: Int = 0
    private var centerRightHandle: Int = 0
    private var radiusLeftHandle: Int = 0
    private var radiusRightHandle: Int = 0
    private var scaleHandle: Int = 0
    private var rollHandle: Int = 0
    private var eyeHeightHandle: Int = 0

    /**
     * Scratch copy of width and height, overwritten on every bind. The shader uses it to turn 0..1
     * texture coordinates into pixels.
     */
    private var size = FloatArray(2)
    /**
     * Centers are in pixels, because the shader multiplies each texture coordinate by textureSize
     * before comparing.
     */
    var centerLeft = FloatArray(2)
    var centerRight = FloatArray(2)
    /**
     * Each radius is the eye-aligned vertical semi-axis. The horizontal semi-axis is radius * 1.1,
     * so each ellipse is 10% wider than it is tall.
     */
    var radiusLeft: Float = 0f
    var radiusRight: Float = 0f
    /**
     * Strength of the magnification at an eye center, where a sample offset is shrunk by (1 -
     * scale) horizontally.
     */
    var scale: Float = 0f
    /**
     * Eye tilt in radians, since GLSL cos and sin take radians. It rotates both ellipses and both
     * warps.
     */
    var roll: Float = 0f
    /**
     * Extra shrink on the eye-aligned vertical axis only. At the center the vertical factor is 1 -
     * (eyeHeight + scale).
     */
    var eyeHeight: Float = 0f

    override fun queryLocations() {
        super.queryLocations()
        textureSizeHandle = GLES20.glGetUniformLocation(program, "textureSize")
        centerLeftHandle = GLES20.glGetUniformLocation(program, "centerLeft")
        centerRightHandle = GLES20.glGetUniformLocation(program, "centerRight")
        radiusLeftHandle = GLES20.glGetUniformLocation(program, "radiusLeft")
        radiusRightHandle = GLES20.glGetUniformLocation(program, "radiusRight")
        scaleHandle = GLES20.glGetUniformLocation(program, "scale")
        rollHandle = GLES20.glGetUniformLocation(program, "roll")
        eyeHeightHandle = GLES20.glGetUniformLocation(program, "eyeHeight")
    }

    override fun bindAttributes() {
        super.bindAttributes()
        // Read at bind time, so a size set while sizeLocked was true is not applied here.
        size[0] = width.toFloat()
        size[1] = height.toFloat()
        GLES20.glUniform2f(textureSizeHandle, size[0], size[1])
        // Runs after glUseProgram in draw, so these glUniform calls target this filter's program.
        // A field change takes effect on the next draw.
        GLES20.glUniform2f(centerLeftHandle, centerLeft[0], centerLeft[1])
        GLES20.glUniform2f(centerRightHandle, centerRight[0], centerRight[1])
        GLES20.glUniform1f(radiusLeftHandle, radiusLeft)
        GLES20.glUniform1f(radiusRightHandle, radiusRight)
        GLES20.glUniform1f(scaleHandle, scale)
        GLES20.glUniform1f(rollHandle, roll)
        GLES20.glUniform1f(eyeHeightHandle, eyeHeight)
    }

    /**
     * cxSDFEclipse rotates the pixel offset by theta and returns dx²/a² + dy²/b² - 1. This is -1
     * at the center, 0 on the ellipse edge, and positive outside. The left eye is tested first, so
     * where the two ellipses overlap the left warp wins.
     */
    override val fragmentShader: String
        get() {
        // Worked example: with scale 0.2 and eyeHeight 0.1, a pixel at an eye center has sdf -1,
        // giving percent (0.8, 0.7). The sample point is pulled toward the center, which enlarges
        // the eye. Near the edge sdf approaches 0 and percent approaches 1, so the warp fades
        // smoothly into the untouched image. rm * offset rotates into the eye frame, and offset *
        // rm applies the transpose to rotate back.
        return ("precision highp float;\n"
                + "uniform sampler2D " + INPUT_IMAGE_TEXTURE + 0 + ";\n"
                + "varying vec2 " + TEXTURE_COORDINATE + 0 + ";\n"
                + "uniform vec2 textureSize;\n"
                + "uniform vec2 centerLeft;\n"
                + "uniform vec2 centerRight;\n"
                + "uniform float radiusLeft;\n"
                + "uniform float radiusRight; \n"
                + "uniform float scale;\n"
                + "uniform float roll;\n"
                + "uniform float eyeHeight;\n"
                + "mat2 cxrotm(float r) {\n"
                + "    float cr = cos(r);\n"
                + "    float sr = sin(r);\n"
                + "    return mat2(vec2(cr, -sr), vec2(sr, cr));\n"
                + "}\n"
                + "\n"
                + "float cxSDFEclipse(vec2 coordinate, vec2 center, float a, float b, float theta) {\n"
                + "    vec2 d = coordinate - center;\n"
                + "    d = cxrotm(theta) * d;\n"
                + "    float a2 = a * a;\n"
                + "    float b2 = b * b;\n"
                + "    return (b2 * d.x * d.x + a2 * d.y * d.y - a2 * b2) / (a2 * b2);\n"
                + "}\n"
                + "\n" + "void main() {\n"
                + "    vec2 textureCoordinate = " + TEXTURE_COORDINATE + 0 + " * textureSize;\n"
                + "    mat2 rm = cxrotm(roll);\n"
                + "    float sdfLeft = cxSDFEclipse(textureCoordinate, centerLeft, radiusLeft * 1.1, radiusLeft, roll);\n"
                + "    if (sdfLeft < 0.0) {\n"
                + "        vec2 offset = textureCoordinate - centerLeft;\n"
                + "        offset = rm * offset;\n"
                + "        vec2 percent = 1.0 - abs(sdfLeft) * vec2(scale, eyeHeight + scale);\n"
                + "        offset *= percent;\n"
                + "        offset = offset * rm;\n"
                + "        gl_FragColor = texture2D(" + INPUT_IMAGE_TEXTURE + 0 + ", (centerLeft + offset) / textureSize);\n"
                + "        return;\n" + "    }\n"
                + "    float sdfRight = cxSDFEclipse(textureCoordinate, centerRight, radiusRight * 1.1, radiusRight, roll);\n"
                + "    if (sdfRight < 0.0) {\n"
                + "        vec2 offset = textureCoordinate - centerRight;\n"
                + "        offset = rm * offset;\n"
                + "        vec2 percent = 1.0 - abs(sdfRight) * vec2(scale, eyeHeight + scale);\n"
                + "        offset *= percent;\n"
                + "        offset = offset * rm;\n"
                + "        gl_FragColor = texture2D(" + INPUT_IMAGE_TEXTURE + 0 + ", (centerRight + offset) / textureSize);\n"
                + "        return;\n" + "    }\n"
                + "    gl_FragColor = texture2D(" + INPUT_IMAGE_TEXTURE + 0 + ", " + TEXTURE_COORDINATE + 0 + ");\n"
                + "}")
    }
}
