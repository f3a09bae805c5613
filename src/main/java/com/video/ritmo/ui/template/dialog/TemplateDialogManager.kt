/*
 * Owns, per activity, a lazily built loading overlay and one lock fragment placed into
 * R.id.fl_preview under the tag "TemplateLockFragment". Adds and removes commit allowing state
 * loss.
 */
package com.video.ritmo.ui.template.dialog

import androidx.appcompat.app.AppCompatActivity
import com.video.ritmo.R
import com.video.ritmo.ui.template.page.TemplateLockFragment

class TemplateDialogManager(private val activity: AppCompatActivity) {
    val loadingView by lazy { SimpleDialogView(activity, R.layout.dialog_template_generate) }
    private val lockFragment by lazy { TemplateLockFragment() }

    fun hideLockFragment(){
        if(!lockFragment.isAdded) return
        activity.supportFragmentManager.beginTransaction().remove(lockFragment).commitAllowingStateLoss()
    }

    fun isLockFragmentShowing() = lockFragment.isVisible && !lockFragment.isDetached

    fun showLockFragment(){
        // The tag check skips adding when any fragment with that tag is already present, not only
        // this instance.
        if(activity.supportFragmentManager.findFragmentByTag("TemplateLockFragment") != null) return
        activity.supportFragmentManager.beginTransaction().add(R.id.fl_preview, lockFragment, "TemplateLockFragment").commitAllowingStateLoss()
    }
}
