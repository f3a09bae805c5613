package app.gl

/** The texture coordinates of the quad go by both names. */
typealias TextureVertices = QuadTextures
