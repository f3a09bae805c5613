/*
 * Checks whether external storage can be read and, if it cannot, asks the user through a temporary
 * PermissionFragment. The outcome goes to one callback. Only the read permission is checked, but
 * both entries of permissions are requested together.
 */
package com.tortetix.gallery.lib

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.tortetix.gallery.lib.permission.PermissionFragment

object GalleryUtil {
    internal val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    fun checkAnRequestPermission(activity: AppCompatActivity, callback: (success: Boolean) -> Unit) {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // Below API 23 there is no runtime prompt, so a denied permission is reported as false
            // at once.
            if (Build.VERSION.SDK_INT >= 23) {
                val fragment = PermissionFragment()
                // setRequest must run before the add below, because the fragment launches its
                // request in onAttach only when permissions is set. The callback removes the
                // fragment before it forwards the result.
                fragment.setRequest(permissions) { result ->
                    activity.supportFragmentManager.beginTransaction().remove(fragment)
                        .commitAllowingStateLoss()
                    callback.invoke(result)
                }
                activity.supportFragmentManager.beginTransaction()
                    .add(fragment, "PermissionFragment")
                    .commitAllowingStateLoss()
            } else {
                callback.invoke(false)
            }
        } else {
            callback.invoke(true)
        }

    }
}
