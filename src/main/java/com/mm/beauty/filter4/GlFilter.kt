/*
 * Compiles and draws a shader program, with subclasses supplying only the fragment shader. On the
 * first draw it builds a vertex shader with one attribute/varying pair per coordinate set, links
 * both, and queries handle locations. Each draw then activates the program, calls onPreDraw so
 * subclasses can fill coordinates and textures, and calls bindAttributes to upload them. It
 * finally draws and disables the attribute arrays. release deletes the program and clears
 * programCreated, so the next draw rebuilds everything. All calls need a current GL context on the
 * calling thread.
 */
package com.mm.beauty.filter4

import android.opengl.GLES20
import com.mm.beauty.facewarp.GlUtils
import java.nio.FloatBuffer

/**
 * Base class for OpenGL ES 2.0 filters
 */
abstract class GlFilter(numTextures: Int, numCoords: Int) : Filter {
    /**
     * Guards the one-time program build in draw. It is reset by release.
     */
    private var programCreated: Boolean = false
    var program: Int = 0
        protected set
    private var positionHandle: Int = 0
    /**
     * Sized by the constructor's numCoords and numTextures, which also decide how many shader
     * variables are generated and looked up.
     */
    private var textureCoordHandles = IntArray(numCoords)
    private var textureHandles = IntArray(numTextures)

    // coordinates are <vertex, textureCoord1, textureCoord2..> which are used to initialize GL buffers
    protected val coordinates: MutableList<FloatArray> = ArrayList(numCoords)

    // textures are used to bind texture units
    protected val textures: MutableList<Int> = ArrayList(numTextures)

    // size changes are ignored while sizeLocked is set
    open var width: Int = 0
        set(value) {
            // The value is stored only when sizeLocked is false and it differs from the current
            // value.
            if (!sizeLocked && field != value) {
                field = value
            }
        }
    open var height: Int = 0
        set(value) {
            if (!sizeLocked && field != value) {
                field = value
            }
        }
    var sizeLocked: Boolean = false

    var enabled: Boolean = false

    private var sharedTextureId: Int = 0

    var textureId: Int = 0

    /**
     * Primitive type passed to glDrawArrays.
     */
    var drawMode: Int = GLES20.GL_TRIANGLES

    private var vertexBuffer: FloatBuffer? = null
    /**
     * One buffer per texture coordinate set. Each buffer is handed back to GlUtils.toFloatBuffer
     * with the new data on every bind.
     */
    private var textureCoordBuffers: Array<FloatBuffer?>? = arrayOfNulls<FloatBuffer>(numCoords)
    /**
     * Derived in bindAttributes from the first coordinate array.
     */
    var vertexCount: Int = 0
        private set

    open fun shouldDraw(): Boolean {
        return true
    }

    /**
     * Draw with the onPreDraw hook
     */
    open fun draw() {
        if (!programCreated) {
            // For numCoords = 1 this declares inputTextureCoordinate0 and the varying
            // textureCoordinate0, and copies one to the other. Position passes through unchanged,
            // so vertex coordinates are in clip space.
            val vertexShader = (
                    "attribute vec4 " + "position" + ";\n" +
                            kotlin.run {
                                val sb = StringBuilder()
                                for (i in textureCoordHandles.indices) {
                                    sb.append("attribute vec2 ").append(INPUT_TEXTURE_COORDINATE).append(i).append(";\n")
                                    sb.append("varying vec2 ").append(TEXTURE_COORDINATE).append(i).append(";\n")
                                }
                                sb.toString()
                            } +
                            "void main() {\n" +
                            kotlin.run {
                                val sb = StringBuilder()
                                for (i in textureCoordHandles.indices) {
                                    sb.append("  ").append(TEXTURE_COORDINATE).append(i).append(" = ").append(INPUT_TEXTURE_COORDINATE).append(
                                        i
                                    ).append(";\n")
                                }
                                sb.toString()
                            } +
                            "   gl_Position = " + "position" + ";\n" +
                            "}\n"
                    )

            program = GlUtils.createProgram(vertexShader, fragmentShader)

            // Position goes to attribute 0 and texture coordinate set i to attribute i + 1.
            GLES20.glBindAttribLocation(program, 0, "position")
            for (i in textureCoordHandles.indices) {
                GLES20.glBindAttribLocation(program, i + 1, INPUT_TEXTURE_COORDINATE + i)
            }
            queryLocations()

            programCreated = true
        }

        GLES20.glUseProgram(program)

        // onPreDraw runs before bindAttributes because bindAttributes reads the coordinates and
        // textures lists that subclasses fill here.
        onPreDraw()
        bindAttributes()
        GLES20.glDrawArrays(drawMode, 0, vertexCount)
        GLES20.glDisableVertexAttribArray(positionHandle)
        run {
            var i = 0
            val textureCoordHandlesLen = textureCoordHandles.size
            while (i < textureCoordHandlesLen) {
                // Only handles greater than 0 are disabled. A missing attribute (location -1) and
                // location 0 are skipped; the position array was already disabled just above.
                if (textureCoordHandles[i] > 0) GLES20.glDisableVertexAttribArray(
                    textureCoordHandles[i]
                )
                i += 1
            }
        }
        // Unbinds the 2D texture from the currently active texture unit after the draw.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    /**
     * Release filter program
     */
    open fun release() {
        // The program id is reset to 0 so a repeated release does not delete it twice.
        if (program != 0) {
            GLES20.glDeleteProgram(program)
            program = 0
        }
// attributes
        positionHandle = 0
        coordinates.clear()
// uniforms
        for (i in textures.indices) {
            // The caller-supplied input textureId is never deleted here, so it stays usable after
            // release.
            if (textureId == textures[i]) continue
            if (sharedTextureId == textures[i]) continue
            if (sharedTextureId == 0) {
                val textures = IntArray(1)
                textures[0] = this.textures[i]
// our texture
                GLES20.glDeleteTextures(1, textures, 0)
                this.textures[i] = 0
            }
        }
        this.textures.clear()

        // Forces draw to rebuild and re-query the program on its next call.
        programCreated = false
    }

    /**
     * If custom coordinates are not provided call addCoordinates() in onPreDraw
     */
    fun addCoordinates(coords: FloatArray) {
        // FloatArray equality is by identity, so only the same array instance is skipped. A
        // different array with equal values is still added.
        if (coordinates.contains(coords)) {
            return
        }
        coordinates.add(coords)
    }

    open fun queryLocations() {
        positionHandle = GLES20.glGetAttribLocation(program, "position")
        for (i in textureHandles.indices) {
            textureHandles[i] = GLES20.glGetUniformLocation(program, INPUT_IMAGE_TEXTURE + i)
        }
        for (i in textureCoordHandles.indices) {
            textureCoordHandles[i] = GLES20.glGetAttribLocation(program, INPUT_TEXTURE_COORDINATE + i)
        }
    }

    /**
     * Setup attributes, uniforms and texture units
     */
    open fun bindAttributes() {
        // Two floats per vertex; for example, 8 floats give 4 vertices. coordinates[0] is read
        // here, so at least one array must be present when draw runs.
        vertexCount = coordinates[0].size / 2
        if (coordinates.size > 0) {
            vertexBuffer = GlUtils.toFloatBuffer(vertexBuffer, coordinates[0])
// based on number of <vertex, texture1, texture2..>
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
            GLES20.glEnableVertexAttribArray(positionHandle)

            var i = 0
            // Coordinate set i comes from coordinates[i + 1], so the list needs numCoords + 1
            // entries: vertices first, then each texture coordinate set.
            for (buffer in textureCoordBuffers!!) {
                val j = i + 1
                textureCoordBuffers!![i] = GlUtils.toFloatBuffer(buffer, coordinates[j])
                GLES20.glVertexAttribPointer(textureCoordHandles[i], 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffers!![i]!!)
                GLES20.glEnableVertexAttribArray(textureCoordHandles[i])
                i++
            }
        }

        if (textures.size > 0) {
            for (i in textures.indices) {
                // Texture i is bound to unit i and tied to sampler location textureHandles[i],
                // which matches inputImageTexture<i> in the fragment shader.
                GlUtils.bindTextureUnit(i, textureHandles[i], textures[i])
            }
        }
    }

    open fun onPreDraw() {
    }

    // -- GL shaders hooks --
    abstract val fragmentShader: String

    /**
     * Each prefix is suffixed with an index, as in inputImageTexture0, and must match the names
     * used in the fragment shaders.
     */
    companion object {
        /**
         * Shader variable name prefixes
         */
        val TEXTURE_COORDINATE: String = "textureCoordinate"
        private const val INPUT_TEXTURE_COORDINATE: String = "inputTextureCoordinate"
        val INPUT_IMAGE_TEXTURE: String = "inputImageTexture"
    }
}
