/*
 * Shows a camera2 preview on a TextureView and takes JPEG stills through an ImageReader, with
 * camera callbacks on a HandlerThread that lives from onResume to onPause. openCamera runs once
 * the texture exists, picks a camera and its largest JPEG size, and opens the device. startPreview
 * then builds one session holding the preview and reader surfaces and keeps a repeating preview
 * request on it. capture sends one still request to the reader and writes the image to a file, and
 * closeCamera releases session, device and reader for both onPause and switchCamera.
 */
package com.video.ritmo.camera.xversion

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Camera preview and still capture on android.hardware.camera2. With no camera (or no permission)
 * nothing opens and [capture] reports an error.
 */
class CameraFragment : Fragment() {

    private lateinit var textureView: TextureView
    private val mainHandler = Handler(Looper.getMainLooper())
    private var cameraThread: HandlerThread? = null
    /**
     * Volatile because onResume and onPause replace it on the main thread while camera callbacks
     * compare it on the camera thread; a cleared or replaced handler marks an open that is no
     * longer wanted.
     */
    @Volatile private var cameraHandler: Handler? = null
    private var lensFacing = CameraCharacteristics.LENS_FACING_BACK
    private var device: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        textureView = TextureView(requireContext())
        return textureView
    }

    override fun onResume() {
        super.onResume()
        cameraThread = HandlerThread("CameraFragment").also { it.start() }
        cameraHandler = Handler(cameraThread!!.looper)
        // When the texture is not ready yet, its listener opens the camera once the surface
        // appears.
        if (textureView.isAvailable) {
            openCamera()
        } else {
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = openCamera()
                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit
                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
            }
        }
    }

    override fun onPause() {
        // Camera objects close before the thread quits; clearing cameraHandler below makes a later
        // onOpened from this open close its device.
        closeCamera()
        cameraThread?.quitSafely()
        cameraThread = null
        cameraHandler = null
        super.onPause()
    }

    /**
     * The permission is checked by hand at the top of the method.
     */
    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val context = context ?: return
        val handler = cameraHandler ?: return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val manager = context.getSystemService(CameraManager::class.java) ?: return
        val ids = manager.cameraIdList
        // Prefers a camera facing lensFacing, otherwise takes the first id; with no ids at all,
        // nothing opens.
        val id = ids.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == lensFacing
        } ?: ids.firstOrNull() ?: return
        val sizes = manager.getCameraCharacteristics(id)
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(ImageFormat.JPEG)
        // Picks the largest pixel count: between 4032x3024 (12,192,768) and 3840x2160 (8,294,400)
        // it takes 4032x3024. With no JPEG sizes, the camera is not opened.
        val size = sizes?.maxByOrNull { it.width * it.height } ?: return
        // Holds one image at most, so each still must be closed before the reader can deliver
        // another.
        imageReader = ImageReader.newInstance(size.width, size.height, ImageFormat.JPEG, 1)
        manager.openCamera(id, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                // A pause since this open cleared or replaced cameraHandler, so the late device is
                // closed instead of kept.
                if (cameraHandler !== handler) {
                    camera.close()
                    return
                }
                device = camera
                startPreview(camera)
            }

            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                device = null
            }

            override fun onError(camera: CameraDevice, error: Int) {
                camera.close()
                device = null
            }
        }, handler)
    }

    @Suppress("DEPRECATION")
    private fun startPreview(camera: CameraDevice) {
        val texture = textureView.surfaceTexture ?: return
        val reader = imageReader ?: return
        val previewSurface = Surface(texture)
        // Both surfaces join the session now because a session's outputs are fixed at creation;
        // capture needs the reader surface among them.
        camera.createCaptureSession(listOf(previewSurface, reader.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(captureSession: CameraCaptureSession) {
                session = captureSession
                val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                // The repeating request targets only the texture, so the reader gets images only
                // from capture.
                request.addTarget(previewSurface)
                captureSession.setRepeatingRequest(request.build(), null, cameraHandler)
            }

            override fun onConfigureFailed(captureSession: CameraCaptureSession) {
                captureSession.close()
            }
        }, cameraHandler)
    }

    private fun closeCamera() {
        session?.close()
        session = null
        device?.close()
        device = null
        imageReader?.close()
        imageReader = null
    }

    /**
     * Takes one JPEG into [dir]; [onSaved] gets the file and its uri, [onError] the failure, both
     * on the main thread.
     */
    fun capture(dir: File, onSaved: (File, Uri?) -> Unit, onError: (Exception) -> Unit) {
        val camera = device
        val captureSession = session
        val reader = imageReader
        if (camera == null || captureSession == null || reader == null) {
            onError(IllegalStateException("camera is not open"))
            return
        }
        val file = File(dir, "capture_${System.currentTimeMillis()}.jpg")
        // Each call replaces the reader's listener, so the next image is saved with the newest
        // call's file and callbacks.
        reader.setOnImageAvailableListener({
            try {
                it.acquireLatestImage().use { image ->
                    val buffer = image.planes[0].buffer
                    val bytes = ByteArray(buffer.remaining())
                    buffer.get(bytes)
                    file.writeBytes(bytes)
                }
                // Posted to mainHandler because this listener runs on the camera thread.
                mainHandler.post { onSaved(file, Uri.fromFile(file)) }
            } catch (e: Exception) {
                mainHandler.post { onError(e) }
            }
        }, cameraHandler)
        val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
        request.addTarget(reader.surface)
        captureSession.capture(request.build(), object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) {
                mainHandler.post { onError(IllegalStateException("capture failed: ${failure.reason}")) }
            }
        }, cameraHandler)
    }

    fun switchCamera() {
        lensFacing = if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
            CameraCharacteristics.LENS_FACING_FRONT
        } else {
            CameraCharacteristics.LENS_FACING_BACK
        }
        closeCamera()
        openCamera()
    }
}
