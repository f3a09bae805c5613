/*
 * Shows a pay fragment full screen: the view model is filled from the launching intent, and the
 * fragment chosen for its style replaces the content view.
 */
package com.video.ritmo.ui.pay

import android.os.Bundle
import androidx.activity.viewModels
import com.video.ritmo.base.component.BaseActivity

class FullScreenPayActivity: BaseActivity() {

    private val viewModel:PayViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initFromIntent(intent)
        val fragment = PayLaunchController.createPayFragment(viewModel.input.style)
        supportFragmentManager.beginTransaction().replace(android.R.id.content,fragment,"Style1PayFragment")
            .commitAllowingStateLoss()
    }
}
