/*
 * Runs a photo capture screen that shows a permission child fragment first, replaces it with a
 * camera fragment once access is granted, takes a photo, previews it, and on confirm either passes
 * the URI straight to the shared CameraViewModel or first checks detected faces against a required
 * count. Two activity-scoped view models hold the shared state: CameraViewModel receives the final
 * URI and delivers permission callbacks to this fragment as a CameraStateListener, while
 * PhotoDataViewModel holds the photo URI, the picked face and the required face count. The views
 * switch between capture mode and decide mode (flDecideLayer shown) through showCapturedPhoto and
 * resetCaptureView. The capturing flag spans the time from a shutter press until the preview loads
 * or the capture fails, and back handling uses it.
 */
package com.video.ritmo.ui.camera

import app.analytics.Analytics
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.tencent.bugly.crashreport.CrashReport
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.base.utils.setGone
import com.video.ritmo.base.utils.setVisible
import com.video.ritmo.camera.xversion.CameraFragment
import com.video.ritmo.camera.xversion.CameraViewModel
import com.video.ritmo.camera.xversion.PermissionsFragment
import com.video.ritmo.databinding.FragmentPhotoCaptureLongBinding
import com.video.ritmo.ui.template.dialog.ErrorHandleDialog
import app.face.FaceSdkWrapper
import faces.FaceUtils
import imageloader.GlideUtils
import app.permission.CameraStateListener
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.support.CacheDirs
import app.media.ClickUtils
import app.media.ScreenUtils

class PhotoCaptureFragment : BaseFragment(), CameraStateListener {

    /**
     * Scoped to the activity, so the activity and any other fragment of it get this same instance.
     */
    private val cameraViewModel: CameraViewModel by lazy {
        ViewModelProvider(requireActivity())
            .get(CameraViewModel::class.java)
    }

    private val dataViewModel: PhotoDataViewModel by lazy {
        ViewModelProvider(requireActivity())
            .get(PhotoDataViewModel::class.java)
    }

    private lateinit var binding: FragmentPhotoCaptureLongBinding

    private var capturing: Boolean = false

    /**
     * Looked up again on every access; it stays null until onGranted replaces the permission
     * fragment, so each click handler checks it first.
     */
    private val cameraFragment: CameraFragment?
        get() {
            return childFragmentManager.fragments
                .firstOrNull { it is CameraFragment } as CameraFragment?
        }

    /**
     * Confirm is disabled at the start; only showErrorDialog enables it again. With a required
     * count of 0 the URI is set synchronously and no detection runs.
     */
    private fun processPhoto(uri: Uri) {
        binding.viewConfirm.isEnabled = false
        // Required face count from detailDesResp.facenum.
        val n = dataViewModel.detailDesCount
        if (n == 0) {
            cameraViewModel.captureResult().value = uri
        } else {
            // Face detection runs off the main thread; only error dialogs are posted back to it
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                try {
                    // Blocking load on the pool thread, with the decode size limited by
                    // override(640) before detection.
                    val bitmap = GlideUtils.with(requireContext())
                        .asBitmap()
                        .load(uri)
                        .override(640)
                        .submit()
                        .get()
                    val faces = FaceSdkWrapper.detectFaces(requireContext(), bitmap)
                    // Stored before any check, so faceData is set even when an error dialog
                    // follows.
                    dataViewModel.faceData = FaceUtils.pickMainFace(faces)
                    // The first match wins: no faces gives type 2, then a count other than one
                    // when n is 1 gives type 3, then a low-confidence face gives type 4. For
                    // example, n=1 with two faces gives type 3, while n=2 with two faces skips
                    // that check.
                    when {
                        faces.isEmpty() -> binding.root.post { showErrorDialog(2) }
                        n == 1 && faces.size != 1 -> binding.root.post { showErrorDialog(3) }
                        FaceSdkWrapper.containsLowConfidenceFace(faces) -> binding.root.post { showErrorDialog(4) }
                        else -> cameraViewModel.captureResult().postValue(uri)
                    }
                } catch (e: Exception) {
                    // Any failure, including a failed bitmap load, shows the same dialog as
                    // finding no face.
                    e.printStackTrace()
                    binding.root.post { showErrorDialog(2) }
                }
            }
        }
    }

    private fun bindClickListeners() {
        val ctx = requireContext()
        // Shutter press, ignored on rapid repeat clicks or while no camera fragment is attached.
        binding.btnCapture.setOnClickListener { view ->
            if (ClickUtils.isRapidClick()) {
                return@setOnClickListener
            }
            val fragment = cameraFragment
            if (fragment == null) {
                Toast.makeText(ctx, "相机尚未打开", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Set before capture starts, so back presses are swallowed until the preview loads or
            // the failure callback clears it.
            capturing = true
            binding.btnCapture.isEnabled = false
            // On success the returned URI is used, falling back to a file URI built from photoFile
            // when it is null.
            fragment.capture(
                CacheDirs.getCaptureDir(ctx),
                { photoFile, uri ->
                    showCapturedPhoto(uri ?: Uri.fromFile(photoFile))
                },
                {
                    // Failure path, which restores the shutter and reports the exception.
                    capturing = false
                    binding.btnCapture.isEnabled = true
                    Toast.makeText(ctx, "拍照失败, 请重试", Toast.LENGTH_SHORT).show()
                    CrashReport.postCatchedException(it)
                })
            // Flash overlay whose alpha goes 0 to 1 to 0 over 400 ms after a 100 ms delay, started
            // whatever the capture outcome.
            ObjectAnimator.ofFloat(
                binding.viewShotAnimation,
                View.ALPHA,
                0f,
                1f,
                0f
            ).apply {
                duration = 400
                startDelay = 100
            }.start()

            Analytics.track("c000_camera_click", "1")
        }
        binding.ivSwitch.setOnClickListener {
            if (ClickUtils.isRapidClick()) {
                return@setOnClickListener
            }
            val fragment = cameraFragment
            if (fragment == null) {
                Toast.makeText(ctx, "相机尚未打开", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            fragment.switchCamera()
            Analytics.track("c000_camera_click", "3")
        }
        binding.viewConfirm.setOnClickListener {
            // Does nothing when no photo has been recorded, though the analytics event is still
            // sent.
            dataViewModel.photoUri?.let { uri ->
                processPhoto(uri)
            }
            Analytics.track("c000_camera_confirm_click", "1")
        }
        binding.viewCancel.setOnClickListener {
            resetCaptureView()
            Analytics.track("c000_camera_confirm_click", "2")

        }
        binding.ivBack.setOnClickListener {
            (activity as PhotoCaptureActivity).cancelCapture()

            Analytics.track("c000_camera_click", "2")
        }
    }

    /**
     * Enables confirm again; the dialog's callback returns the screen to capture mode.
     */
    private fun showErrorDialog(type: Int) {
        binding.viewConfirm.isEnabled = true
        ErrorHandleDialog.show(requireActivity(), type, {
            resetCaptureView()
        })
    }

    /**
     * The permission outcome comes back through the CameraStateListener callbacks registered in
     * onAttach.
     */
    private fun showPermissionFragment() {
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_container, PermissionsFragment(), "Permission")
            .commitAllowingStateLoss()
    }

    /**
     * Returns to capture mode; photoUri in the view model is left as it was.
     */
    private fun resetCaptureView() {
        binding.flDecideLayer.setGone()
        binding.ivPreview.setGone()
        binding.ivSwitch.setVisible()
        binding.ivBack.setVisible()
        binding.btnCapture.setVisible()
        binding.btnCapture.isEnabled = true
        binding.ivPreview.setImageBitmap(null)
    }

    private fun showCapturedPhoto(uri: Uri) {
        // Recorded before the load starts, so confirm uses this URI once the decide layer appears.
        dataViewModel.photoUri = uri
        binding.ivPreview.setVisible()

        GlideUtils.with(binding.ivPreview)
            .asBitmap()
            .load(uri)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Decide mode is entered only after the bitmap is ready, which ends the
                    // capturing state.
                    capturing = false
                    binding.flDecideLayer.setVisible()
                    binding.ivSwitch.setGone()
                    binding.ivBack.setGone()

                    binding.btnCapture.setGone()
                    // Returning false lets Glide place the bitmap into ivPreview itself.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    // On a failed load the screen stays in capture mode with the shutter enabled
                    // again.
                    capturing = false
                    binding.ivPreview.setGone()
                    binding.btnCapture.isEnabled = true
                    Toast.makeText(context, "拍照失败, 请重试", Toast.LENGTH_SHORT).show()
                    return false
                }
            })
            .into(binding.ivPreview)
    }

    override fun onPermissionResult(granted: Boolean) {
        // Without permission the switch button is disabled and dimmed to half alpha.
        binding.ivSwitch.isEnabled = granted
        if (granted) {
            binding.ivSwitch.alpha = 1f
        } else {
            binding.ivSwitch.alpha = 0.5f
        }
    }

    override fun onDenied() {
        Toast.makeText(
            requireContext(),
            R.string.photo_picker_album_access_denied,
            Toast.LENGTH_SHORT
        ).show()
        // Closes the capture through the activity 1000 ms after the toast is shown.
        binding.root.postDelayed({
            (activity as PhotoCaptureActivity).cancelCapture()
        }, 1000)
    }

    override fun onGranted() {
        // Replacing the permission fragment makes cameraFragment non-null for the click handlers.
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_container, CameraFragment(), "CameraExt")
            .commitAllowingStateLoss()
        Analytics.track("f000_camera_show")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the removal in onDetach, so callbacks reach this fragment only while it is
        // attached.
        cameraViewModel.addStateListener(this)
    }

    override fun onDetach() {
        cameraViewModel.removeStateListener(this)
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val ctx = requireContext()
        // Tall screens get the long layout, shorter screens the short one.
        val layoutRes = if (ScreenUtils.isTallScreen(ctx)) {
            R.layout.fragment_photo_capture_long
        } else {
            R.layout.fragment_photo_capture_short
        }
        val view = inflater.inflate(layoutRes, container, false)
        binding = FragmentPhotoCaptureLongBinding.bind(view)
        bindClickListeners()
        showPermissionFragment()
        return binding.root
    }

    /**
     * Always consumes the back press: ignored while capturing, returns to capture mode from decide
     * mode, and otherwise cancels through the activity.
     */
    override fun handleBackPressed(): Boolean {
        if (capturing) {
            return true
        }
        if (binding.flDecideLayer.visibility == View.VISIBLE) {
            resetCaptureView()
        } else {
            (activity as PhotoCaptureActivity).cancelCapture()
        }
        return true
    }
}
