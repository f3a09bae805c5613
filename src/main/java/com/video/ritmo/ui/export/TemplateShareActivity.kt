/*
 * Hosts the after-export screen. It takes the export info from its launch intent, stores it in the
 * view model shared with its fragments, and adds three panes for progress, preview and share
 * controls. The layout is chosen by screen height, and the screen finishes at once when the intent
 * carries no export info. Opening the screen sends a show event and may load an interstitial ad.
 */
package com.video.ritmo.ui.export

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.ad.AdRequest
import resources.AdLogger
import app.ads2.AdShowCounter
import app.media.ScreenUtils
import com.mirezo.ad.AdControlManager
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.common.ad.Ads
import com.video.ritmo.ui.template.entity.VideoExportInfo
import com.video.ritmo.ui.template.page.VideoProgressFragment

class TemplateShareActivity : BaseActivity() {
    private val viewModel by viewModels<TemplateShareViewModel>()

    companion object {
        // Opens this screen. onCreate expects the export info under this same key and closes
        // without it.
        fun startActivity(context: Context, exportInfo: VideoExportInfo) {
            val intent = Intent(context, TemplateShareActivity::class.java)
            intent.putExtra("key_export_info", exportInfo)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(if (ScreenUtils.isTallScreen(this)) R.layout.activity_template_share_long else R.layout.activity_template_share_short)
        val exportInfo = intent.getParcelableExtra<VideoExportInfo>("key_export_info")
        if (exportInfo == null) {
            finish()
            return
        }
        // This must be set before any fragment is added or any event is tracked, because both read
        // this lateinit property.
        viewModel.exportInfo = exportInfo
        // The progress pane is added first because the preview pane looks it up in this activity's
        // fragment manager and throws when it is missing.
        addFragment(R.id.fl_progress, VideoProgressFragment())
        addFragment(R.id.fl_video_review, TemplateExportPreviewFragment())
        addFragment(R.id.fl_video_share, TemplateExportShareFragment())
        requireViewById<View>(R.id.view_back).setOnClickListener(::onBackClick)
        viewModel.track("f000_save_show")
        showInterstitialAd()
    }

    private fun onBackClick(view: View) {
        viewModel.track("c000_save_click", "3")
        finish()
    }

    /**
     * * 展示插屏广告
     */
    private fun showInterstitialAd() {
        val adDescriptor = Ads.SAVE_HOME_INTERSTITIAL
        //AB实验是否有开启该广告
        val adConfig = AdShowCounter.findConfigFromAb(adDescriptor)
        if (adConfig == null || !adConfig.isEnabled()) {
            AdLogger.log(adDescriptor, "AB配置没有开启")
            return
        }
        // Once the count has reached two, for example a count of 2, loading is skipped and only a
        // log line is written.
        if (AdShowCounter.getInShowCount() >= 2) {
            AdLogger.log(adDescriptor, "插屏类广告当天展示次数 >= 2")
            return
        }
        AdControlManager.loadAd(this, AdRequest(adDescriptor))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Tracking runs after super, so leaving with the system back key reports 3, the same as
        // the on-screen back view.
        viewModel.track("c000_save_click", "3")
    }


}
