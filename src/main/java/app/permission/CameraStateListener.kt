package app.permission

/**
 * Told the outcome of the camera permission request: [onPermissionResult] first, then
 * [onGranted] or [onDenied].
 */
interface CameraStateListener {
    fun onPermissionResult(granted: Boolean)

    fun onGranted()

    fun onDenied()
}
