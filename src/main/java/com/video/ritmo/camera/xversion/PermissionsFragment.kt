/*
 * Checks the camera permission on a fresh creation: a held permission is reported at once,
 * otherwise the system request is launched and its answer reported. Reports go to the
 * activity-scoped CameraViewModel, so every listener registered there hears them.
 */
package com.video.ritmo.camera.xversion

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Asks for the camera permission (at once when it is already held) and reports the outcome
 * through the activity's [CameraViewModel].
 */
class PermissionsFragment : Fragment() {

    /**
     * Registered while the fragment is constructed, since result launchers must be registered
     * before the fragment is created.
     */
    private val request = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        report(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation with saved state, neither the check nor the request runs again.
        if (savedInstanceState != null) return
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            report(true)
        } else {
            request.launch(Manifest.permission.CAMERA)
        }
    }

    private fun report(granted: Boolean) {
        ViewModelProvider(requireActivity())[CameraViewModel::class.java].notifyPermission(granted)
    }
}
