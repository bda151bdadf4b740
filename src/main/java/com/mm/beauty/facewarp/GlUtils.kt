package com.mm.beauty.facewarp

import android.opengl.GLES20
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

object GlUtils {
    val TAG: String = GlUtils::class.java.simpleName

    const val BYTES_PER_FLOAT = 4
    /**
     * create OpenGL ES Program.
     *
     * @param vertexSource vertex shader.
     * @param fragmentSource fragment shader.
     *
     * @return the OpenGL ES Program, or 0 if a shader could not be compiled;
     * throws `RuntimeException` if the program could not be created or linked.
     */
    fun createProgram(vertexSource: String, fragmentSource: String): Int {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        // A shader that fails to compile returns 0 here, while a failed create or link throws
        // below.
        if (vertexShader == 0) {
            return 0
        }
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader)
            return 0
        }

        var program = GLES20.glCreateProgram()
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader)
            GLES20.glAttachShader(program, fragmentShader)
            GLES20.glLinkProgram(program)
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: ")
                Log.e(TAG, GLES20.glGetProgramInfoLog(program))
                GLES20.glDeleteShader(vertexShader)
                GLES20.glDeleteShader(fragmentShader)
                GLES20.glDeleteProgram(program)
                program = 0
            }
        }
        if (program == 0) {
            throw RuntimeException("Could not create program.")
        }
        return program
    }
    /**
     * create and fill directly `FloatBuffer`.
     */
    fun toFloatBuffer(activeBuffer: FloatBuffer?, coords: FloatArray): FloatBuffer {
        var buffer: FloatBuffer? = activeBuffer
        // Capacity counts floats, yet it is compared with a byte count, so the result decides
        // whether a new buffer is allocated.
        if (buffer == null || buffer.capacity() != coords.size * BYTES_PER_FLOAT) {
            /*
             * Set buffer if current active buffer unavailable.
             * A `FloatBuffer` could only be used in a fixed capacity,
             * it is impossible to change the capacity at this point.
             */
            val byteBuffer = ByteBuffer.allocateDirect(coords.size * BYTES_PER_FLOAT)
            // Native byte order is needed for the buffer to be passed straight to GL.
            byteBuffer.order(ByteOrder.nativeOrder())
            buffer = byteBuffer.asFloatBuffer()
        } else {
            buffer.clear()
        }
        buffer.put(coords)
        // Rewinds so GL reads from the first float after put advanced the position.
        buffer.position(0)
        return buffer
    }

    /**
     * bind texture unit - active texture and bind texture unit.
     */
    fun bindTextureUnit(index: Int, location: Int, textureId: Int) {
        // Indices above 31 throw; negative values are not checked.
        if (index <= 31) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GLES20.glUniform1i(location, index)
            return
        }
        throw IllegalArgumentException("index must be no more than 31!")
    }

    fun compileShader(shaderType: Int, source: String): Int {
        var shader = GLES20.glCreateShader(shaderType)
        // A zero handle throws only when glGetError reports an error; otherwise compiling goes on
        // with handle 0.
        if (shader == 0) {
            val error = GLES20.glGetShaderInfoLog(shader)
            val glError = GLES20.glGetError()
            if (glError != 0) {
                throw RuntimeException(error + ": glError 0x" + Integer.toHexString(glError))
            }
        }
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val compiled = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader $shaderType:")
            Log.e(TAG, " " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            shader = 0
        }
        return shader
    }

}
