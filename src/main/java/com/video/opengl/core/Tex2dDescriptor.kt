/*
 * Computes the on-screen quad for a video frame, with three methods sharing four corner points.
 * computeFitRect places the corners in view pixel space from the video and view sizes.
 * applyTransform then moves them in place through a Matrix built from scale, rotation and
 * translation. fillVertexBuffer maps them to the -1..1 range and writes them into a QuadVertices.
 * The calls are meant to run in that order, with videoWidth and videoHeight set first.
 */
package com.video.opengl.core

import android.graphics.Matrix
import android.graphics.PointF
import app.gl.QuadVertices

class Tex2dDescriptor {

    private val matrix2d: Matrix by lazy { Matrix() }

    var videoWidth: Int = 0
    var videoHeight: Int = 0

    /**
     * The pivot halves the given values, so passing the view width and height turns about the view
     * center.
     */
    fun applyRotation(angleDegrees: Float, pivotX: Int, pivotY: Int) {
        matrix2d.postRotate(
            angleDegrees,
            pivotX / 2f,
            pivotY / 2f
        )
    }

    fun applyScale(scaleX: Float, scaleY: Float, pivotX: Int, pivotY: Int) {
        matrix2d.postScale(
            scaleX,
            scaleY,
            pivotX / 2f,
            pivotY / 2f
        )
    }

    fun applyTranslation(offsetX: Float, offsetY: Float, viewWidth: Int, viewHeight: Int) {
        // An offset of 0.5 leaves a corner in place; for a 1000x800 view, offsets of 0.75 give
        // translateX -500+750=250 and translateY 400-600=-200, moving right and up.
        val translateX = -viewWidth / 2f + viewWidth * offsetX
        val translateY = viewHeight / 2f - viewHeight * offsetY
        matrix2d.postTranslate(translateX, translateY)
    }

    fun applyTransform(
        scaleX: Float,
        scaleY: Float,
        angleDeg: Float,
        lx: Float,
        ly: Float,
        viewWidth: Int,
        viewHeight: Int
    ) {
        // Only the matrix resets; corners are mapped in place, so computeFitRect must run before
        // each call or the new transform lands on the previous result.
        matrix2d.reset()

        // Scale
        applyScale(scaleX, scaleY, viewWidth, viewHeight)

        // Rotation
        applyRotation(angleDeg, viewWidth, viewHeight)

        // Translation (pixel space)
        applyTranslation(lx, ly, viewWidth, viewHeight)

        // Post operations mean each corner is scaled first, then rotated, then translated.
        mapPoint(bottomLeft)
        mapPoint(topLeft)
        mapPoint(bottomRight)
        mapPoint(topRight)
    }

    val bottomLeft: PointF = PointF(0f, 0f)
    val topLeft: PointF = PointF(0f, 0f)
    val bottomRight: PointF = PointF(0f, 0f)
    val topRight: PointF = PointF(0f, 0f)

    private val pointScratch = FloatArray(2)

    fun computeFitRect(mode: Int, viewWidth: Int, viewHeight: Int) {
        // A zero height makes an aspect infinite or NaN.
        val viewAspect = viewWidth / viewHeight.toFloat()
        val videoAspect = this.videoWidth / videoHeight.toFloat()

        // Video view dimensions (size actually shown on screen)
        val videoW: Int
        val videoH: Int

        when (mode) {
            // Fit the whole video inside the view
            1 -> {
                // A 1000x1000 view with a 1920x1080 video (aspect 1.78) gives 1000x562, leaving
                // bars above and below.
                videoW = if (viewAspect > videoAspect) {
                    (viewHeight * videoAspect).toInt()
                } else {
                    viewWidth
                }
                videoH = if (viewAspect > videoAspect) {
                    viewHeight
                } else {
                    (viewWidth / videoAspect).toInt()
                }
            }

            // Fill the whole view with the video
            2 -> {
                // The same sizes give 1777x1000, wider than the view, so the sides fall outside
                // it.
                videoW = if (viewAspect > videoAspect) {
                    viewWidth
                } else {
                    (viewHeight * videoAspect).toInt()
                }
                videoH = if (viewAspect > videoAspect) {
                    (viewWidth / videoAspect).toInt()
                } else {
                    viewHeight
                }
            }

            else -> {
                // Any other mode stretches the video to the view.
                videoW = viewWidth
                videoH = viewHeight
            }
        }

        // Centers the rect; y grows downward, so the bottom has the larger y, e.g. 1000x562 in a
        // 1000x1000 view gives bottomLeft (0,781) and topLeft y 219.
        bottomLeft.x = (viewWidth - videoW) / 2f
        bottomLeft.y = (viewHeight + videoH) / 2f

        topLeft.x = bottomLeft.x
        topLeft.y = bottomLeft.y - videoH

        bottomRight.x = bottomLeft.x + videoW
        bottomRight.y = bottomLeft.y

        topRight.x = bottomRight.x
        topRight.y = topLeft.y
    }

    private fun mapPoint(p: PointF) {
        pointScratch[0] = p.x
        pointScratch[1] = p.y
        matrix2d.mapPoints(pointScratch)
        p.x = pointScratch[0]
        p.y = pointScratch[1]
    }

    fun fillVertexBuffer(
        viewWidth: Int,
        viewHeight: Int,
        isReverse: Boolean,
        vertexBuffer: QuadVertices
    ) {
        // Top LEFT
        vertexBuffer.vertices[0] = 2f * topLeft.x / viewWidth - 1f
        // y is not flipped here, so pixel y 219 of 1000 becomes -0.562.
        vertexBuffer.vertices[1] = 2f * topLeft.y / viewHeight - 1f

        // Top RIGHT
        vertexBuffer.vertices[2] = 2f * topRight.x / viewWidth - 1f
        vertexBuffer.vertices[3] = 2f * topRight.y / viewHeight - 1f

        // Bottom LEFT
        vertexBuffer.vertices[4] = 2f * bottomLeft.x / viewWidth - 1f
        vertexBuffer.vertices[5] = 2f * bottomLeft.y / viewHeight - 1f

        // Bottom RIGHT
        vertexBuffer.vertices[6] = 2f * bottomRight.x / viewWidth - 1f
        vertexBuffer.vertices[7] = 2f * bottomRight.y / viewHeight - 1f

        if (isReverse) {
            vertexBuffer.flipVertically()
        } else {
            vertexBuffer.uploadVertices()
        }
    }
}
