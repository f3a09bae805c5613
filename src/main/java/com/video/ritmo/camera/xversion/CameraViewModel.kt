/*
 * Holds the accepted photo's Uri as LiveData and a list of permission listeners. Fragments
 * register listeners, notifyPermission sends one outcome to each of them, and onCleared drops them
 * all.
 */
package com.video.ritmo.camera.xversion

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.permission.CameraStateListener

/**
 * Shared by the capture screen and its camera fragments: the accepted photo and the listeners of
 * the camera permission outcome.
 */
class CameraViewModel : ViewModel() {

    private val result = MutableLiveData<Uri>()
    val capturedUri: LiveData<Uri> = result

    private val stateListeners = mutableListOf<CameraStateListener>()

    fun captureResult(): MutableLiveData<Uri> = result

    fun addStateListener(listener: CameraStateListener) {
        // Adding a listener twice keeps one entry, so it is called once per outcome.
        if (listener !in stateListeners) {
            stateListeners += listener
        }
    }

    fun removeStateListener(listener: CameraStateListener) {
        stateListeners -= listener
    }

    fun notifyPermission(granted: Boolean) {
        // Iterates a copy, so a listener may remove itself during its callback.
        for (listener in stateListeners.toList()) {
            listener.onPermissionResult(granted)
            if (granted) listener.onGranted() else listener.onDenied()
        }
    }

    override fun onCleared() {
        stateListeners.clear()
    }
}
