/*
 * Pairs a texture path with a float array of frame data. Instances compare by reference.
 */
package app.obnetro

class TextureFrameData(val texturePath: String, val frameData: FloatArray)
