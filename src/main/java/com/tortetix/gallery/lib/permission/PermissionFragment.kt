/*
 * Headless fragment that requests a set of runtime permissions as soon as it is attached. It
 * reports through one callback whether every permission was granted, and setRequest has to be
 * called before the fragment is added.
 */
package com.tortetix.gallery.lib.permission

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment

class PermissionFragment : Fragment() {
    /**
     * This is set through setRequest before the fragment is attached; onAttach launches the
     * request only when it has been set.
     */
    lateinit var permissions: Array<String>
    private var callback: ((success: Boolean) -> Unit)? = null

    @RequiresApi(Build.VERSION_CODES.M)
    private fun handleResult(fragment: PermissionFragment, it: Map<String, Boolean>) {
        // all is true for an empty map, so an empty result reports success. With no callback set,
        // the result is dropped.
        val pass = it.values.all { item -> item }
        fragment.callback?.invoke(pass)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Registering in onAttach happens before the fragment is created, as the Activity
            // Result API requires.
            val request =
                registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                    handleResult(this@PermissionFragment, it)
                }
            if (::permissions.isInitialized) {
                request.launch(permissions)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    fun setRequest(permission: Array<String>, callback: (success: Boolean) -> Unit) {
        this.permissions = permission
        this.callback = callback
    }
}
