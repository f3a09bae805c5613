/*
 * Base fragment whose handleBackPressed is asked by BaseActivity before the default back action,
 * plus a helper that defers work to the view lifecycle's next resume.
 */
package com.video.ritmo.base.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.video.ritmo.base.utils.runOnResume

/**
 * 应用 Fragment 基类，统一封装返回键处理。
 *
 * 关键功能：
 * - 约定返回键处理的统一入口，[handleBackPressed] 由子类按需覆写。
 */
open class BaseFragment : Fragment() {

    /**
     * 在视图可用时执行动作，若页面销毁会自动忽略。
     *
     * @param block 待执行的 lambda。
     */
    fun runWhenViewResumed(block: () -> Unit) {
        var owner: LifecycleOwner? = null
        try {
            // viewLifecycleOwner throws when no view exists; then owner stays null and the block
            // is dropped without running.
            owner = viewLifecycleOwner
        } catch (e: Exception) {
            // 视图尚未创建时无法获取视图生命周期
        }
        owner?.runOnResume(block)

    }

    /**
     * 统一返回键入口，默认不拦截。
     *
     * @return true 表示事件已消费，false 交由宿主处理。
     */
    open fun handleBackPressed(): Boolean = false
}
