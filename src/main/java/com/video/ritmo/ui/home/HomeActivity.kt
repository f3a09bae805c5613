package com.video.ritmo.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.mirezo.ad.AdControlManager
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.common.ad.Ads
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.home.banner.HomeBannerViewHolder
import com.video.ritmo.ui.home.category.HomeCategoryAdapter
import com.video.ritmo.ui.home.detail.TemplateDetailActivity
import com.video.ritmo.ui.pay.PayLaunchController
import com.video.ritmo.ui.pay.PayLaunchInput
import com.video.ritmo.ui.pay.PayViewModel
import com.video.ritmo.ui.settings.SettingActivity
import com.video.ritmo.ui.template.repo.TemplateDataRepo
import kotlinx.coroutines.launch

/**
 * The app's main screen, opened once by the splash and by the share screen's home button: the
 * banner and category rows of the menus, a card tap opens the template detail.
 */
class HomeActivity : BaseActivity() {

    private lateinit var viewModel: HomeViewModel2
    private lateinit var homeList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Activity-scoped: the item holders observe its downloads with this activity.
        viewModel = ViewModelProvider(this)[HomeViewModel2::class.java]

        val adapter = HomeCategoryAdapter(viewModel)
        // Set before the list creates rows, since each row keeps the listener it was built with.
        adapter.setListener(object : HomeCategoryAdapter.CategoryClickListener {
            override fun onItemClick(categoryPosition: Int, itemIndex: Int, resp: GeniusMenuDetailResp) {
                openDetail(resp)
            }
        })
        homeList = ActivityCompat.requireViewById(this, R.id.rv_home)
        homeList.adapter = adapter
        homeList.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    (homeList.getChildViewHolder(view) as? HomeBannerViewHolder)?.startAutoPlay()
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                (homeList.getChildViewHolder(view) as? HomeBannerViewHolder)?.stopAutoPlay()
            }
        })
        ActivityCompat.requireViewById<ImageView>(this, R.id.iv_setting).setOnSafeClickListener {
            SettingActivity.launcher.start(this)
        }

        viewModel.menuLiveData.observe(this) { adapter.setItems(it) }
        viewModel.observeMenus()
        // The materials list tells the detail's pay check which templates are free.
        TemplateDataRepo.refresh()
        showBackHomeAd(intent)
        // A new user with a coupon to take: the home scene's pay screen.
        lifecycleScope.launch {
            val payInfo = ViewModelProvider(this@HomeActivity)[PayViewModel::class.java].fetchHomePayConfig() ?: return@launch
            PayLaunchController.startPayActivity(this@HomeActivity, PayLaunchInput.create("king", payInfo, null))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showBackHomeAd(intent)
    }

    override fun onResume() {
        super.onResume()
        forEachBanner { it.startAutoPlay() }
    }

    override fun onPause() {
        super.onPause()
        forEachBanner { it.stopAutoPlay() }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }

    private fun forEachBanner(action: (HomeBannerViewHolder) -> Unit) {
        for (i in 0 until homeList.childCount) {
            (homeList.getChildViewHolder(homeList.getChildAt(i)) as? HomeBannerViewHolder)?.let(action)
        }
    }

    /**
     * The detail pages through every non-banner item; a banner item, which is not among them,
     * opens on its own.
     */
    private fun openDetail(resp: GeniusMenuDetailResp) {
        val details = ArrayList(viewModel.visibleDetails)
        val pos = details.indexOf(resp)
        if (pos >= 0) {
            TemplateDetailActivity.start(this, resp, details, pos)
        } else {
            TemplateDetailActivity.start(this, resp, listOf(resp), 0)
        }
    }

    /** Back from the share screen, the interstitial it loaded shows when it is ready. */
    private fun showBackHomeAd(intent: Intent?) {
        if (intent?.getIntExtra(KEY_BACK_HOME_FROM, 0) != FROM_SHARE) return
        AdControlManager.acquireAd(Ads.SAVE_HOME_INTERSTITIAL)?.adRenderer?.render(this, null)
    }

    companion object {
        const val KEY_BACK_HOME_FROM = "key_back_home_from"
        const val FROM_SHARE = 1000
    }
}
