/*
 * Base activity that applies immersive or transparent status-bar styling before super.onCreate and
 * reapplies the immersive decor 300 ms after the window regains focus. It offers each BaseFragment
 * the back press before default handling. On Android 8.0 and 8.1 with a translucent or floating
 * theme, orientation requests are dropped, and onCreate resets the activity's orientation to
 * unspecified through reflection.
 */
package com.video.ritmo.base.component

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import media.ImmersiveUtils
import app.media.ThreadUtils

/**
 * 应用 Activity 基类，统一封装沉浸式显示。
 *
 * 关键功能：
 * - 通过 [isImmersiveEnabled] 与 [isTransparentStatusBar] 控制沉浸式样；
 * - 提供 [addFragment] 避免重复添加。
 */
open class BaseActivity : AppCompatActivity() {
    /** 是否开启沉浸式，默认开启。 */
    open fun isImmersiveEnabled(): Boolean = true

    /** 是否使用透明状态栏，默认不透明。 */
    open fun isTransparentStatusBar(): Boolean = false

    /**
     * 便捷方法，添加 Fragment 到容器。
     *
     * @param containerId 容器视图 ID；
     * @param fragment 待添加的 Fragment。
     */
    fun addFragment(containerId: Int, fragment: Fragment) {
        // The tag is the class's simple name, so a second fragment of the same class is never
        // added, even into another container; the check sees only fragments already in the
        // manager.
        val tag = fragment.javaClass.simpleName
        if (supportFragmentManager.findFragmentByTag(tag) != null) return
        supportFragmentManager.beginTransaction()
            .add(containerId, fragment, tag)
            .commitAllowingStateLoss()
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        when {
            isOrientationLocked() -> Unit // do nothing
            else -> {
                super.setRequestedOrientation(requestedOrientation)
            }
        }
    }

    /**
     * True only on API 26 or 27 with a translucent or floating theme; every other version returns
     * false without reading the theme.
     */
    fun isOrientationLocked(): Boolean {
        return if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
            && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1
        ) {
            // not android 8.0/8.1, return false
            false
        } else isTranslucentOrFloating()
    }

    fun isTranslucentOrFloating(): Boolean {
        val ta = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating))
        return ta.getBoolean(0, false) || ta.getBoolean(1, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        when {
            isOrientationLocked() -> {
                // Runs before super.onCreate and its result is ignored: when reflection fails, the
                // manifest orientation is left as it is.
                forceUnspecifiedOrientation()
            }
            else -> {
                // do nothing
            }
        }

        // These open hooks run before super.onCreate, so overrides cannot rely on state set later
        // in the subclass's onCreate.
        if (isImmersiveEnabled()) {
            if (isTransparentStatusBar()) {
                ImmersiveUtils.applyTransparent(window)
            } else {
                ImmersiveUtils.applyImmersive(window.decorView)
            }
        }
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("PrivateApi")
    fun forceUnspecifiedOrientation(): Boolean {
        try {
            // Reads Activity's private mActivityInfo; a missing field, denied access or wrong type
            // lands in the catch and returns false.
            val activityInfoField = Activity::class.java
                .getDeclaredField("mActivityInfo")
                .apply { isAccessible = true }
            val activityInfo = activityInfoField.get(this) as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activityInfoField.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Transparent mode is set once in onCreate and not reapplied here; the posted lambda holds
        // this activity until the 300 ms delay passes.
        if (hasFocus && isImmersiveEnabled() && !isTransparentStatusBar()) {
            ThreadUtils.postToMainDelayed({ applyImmersiveDecor(this) }, 300L)
        }
    }

    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        // Only direct fragments of this manager are asked, in list order; the first that returns
        // true consumes the press.
        fragments.forEach { fragment ->
            if (fragment is BaseFragment && fragment.handleBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
    }

    companion object {
        fun applyImmersiveDecor(activity: BaseActivity) {
            ImmersiveUtils.applyImmersive(activity.window.decorView)
        }
    }
}
