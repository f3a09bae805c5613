package com.video.ritmo.ui.home

import android.os.Bundle
import android.widget.FrameLayout
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity

/**
 * The app's main screen, opened once by the splash and by the share screen's home button.
 */
class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.home_container })
    }
}
