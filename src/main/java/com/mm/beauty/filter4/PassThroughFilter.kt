/*
 * Draws the texture named by textureId unchanged across a full-viewport quad. onPreDraw supplies
 * the quad's vertex and texture coordinates and the texture on every draw.
 */
package com.mm.beauty.filter4

class PassThroughFilter : GlFilter(1, 1) {
    /**
     * Clip-space corners, listed in the same order as textureCoords so each vertex maps to the
     * matching image corner.
     */
    val vertexCoords = floatArrayOf(
        -1.0f, -1.0f,  // 0 bottom left
        1.0f, -1.0f,  // 1 bottom right
        -1.0f, 1.0f,  // 2 top left
        1.0f, 1.0f // 3 top right
    )

    val textureCoords = floatArrayOf(
        0.0f, 0.0f,  // 0 bottom left
        1.0f, 0.0f,  // 1 bottom right
        0.0f, 1.0f,  // 2 top left
        1.0f, 1.0f // 3 top right
    )

    override val fragmentShader: String
        get() {
        return ("precision highp float;\n"
                + "uniform sampler2D " + INPUT_IMAGE_TEXTURE + 0 + ";\n"
                + "varying vec2 " + TEXTURE_COORDINATE + 0 + ";\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(" + INPUT_IMAGE_TEXTURE + 0 + ", " + TEXTURE_COORDINATE + 0 + ");\n"
                + "    gl_FragColor = color;\n"
                + "}")
    }

    /**
     * The lists are rebuilt on every draw, so the filter still works after release clears them,
     * and it always uses the current textureId.
     */
    override fun onPreDraw() {
        coordinates.clear()
        addCoordinates(vertexCoords)
        addCoordinates(textureCoords)
        textures.clear()
        if (!textures.contains(textureId)) {
            textures.add(textureId)
        }
    }
}
