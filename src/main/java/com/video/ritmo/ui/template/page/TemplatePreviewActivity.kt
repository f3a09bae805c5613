/*
 * Shows a preview of one template and starts its export. onCreate picks a layout by screen height
 * and reads the TemplateInput from the intent, finishing at once if it is missing. It then hands
 * the input to TemplateDataViewModel and adds the progress, video and selection fragments. Export
 * starts through TemplateExportManager.startVideoCompose in three cases: the save button, a
 * billing result, or a resource unlock whose pay entrance is "save". The last two take effect only
 * while dataViewModel.isLoading is true. findFragment reads fragmentCache, which an attach
 * listener and earlier lookups fill.
 */
package com.video.ritmo.ui.template.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import app.ads2.ResourceRewardManager
import app.billing.BillingData
import app.media.ClickUtils
import app.media.ScreenUtils
import app.media.logDebug
import app.media.logInfo
import logging.Logger
import app.mock.PageInterceptor
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.base.mock.MockPage
import com.video.ritmo.base.utils.runOnResume
import com.video.ritmo.base.utils.setGone
import com.video.ritmo.base.utils.setVisible
import com.video.ritmo.common.pay.BillingSession
import com.video.ritmo.ui.export.TemplateShareActivity
import com.video.ritmo.ui.pay.PayLaunchInput
import com.video.ritmo.ui.pay.PayViewModel
import com.video.ritmo.ui.template.dialog.TemplateDialogManager
import com.video.ritmo.ui.template.entity.TemplateInput
import com.video.ritmo.ui.template.model.TemplateDataViewModel
import com.video.ritmo.ui.template.model.TemplateExportManager
import com.video.ritmo.ui.template.model.TemplateStateViewModel

@MockPage(interceptor = PageInterceptor::class, singleton = true)
class TemplatePreviewActivity : BaseActivity(),View.OnClickListener {

    /**
     * Both mask views resolve on first use, so setMaskVisible only works after setContentView.
     * Before that, requireViewById throws.
     */
    private val maskSaveButton by lazy {
        requireViewById<View>(R.id.save_template_mask)
    }

    private val maskProgressBar by lazy {
        requireViewById<View>(R.id.progress_mask)
    }

    companion object {
        /**
         * onCreate reads the input back under this same key with getParcelableExtra, so the two
         * key strings must stay identical.
         */
        fun createIntent(context: Context, userInput: TemplateInput): Intent {
            val intent = Intent(context, TemplatePreviewActivity::class.java)
            intent.putExtra("key_template_input", userInput)
            return intent
        }

        fun startActivity(context: Context, userInput: TemplateInput) {
            val intent = createIntent(context, userInput)
            context.startActivity(intent)
        }
    }

    override fun isTransparentStatusBar(): Boolean = true

    /**
     * Keyed by a fragment's exact runtime class. The attach listener in onCreate fills it, and
     * findFragment adds to it on a lookup hit.
     */
    private val fragmentCache = mutableMapOf<Class<*>, Fragment>()
    /**
     * Both managers are built with this activity while it is being constructed, before onCreate
     * runs.
     */
    val exportManager = TemplateExportManager(this)
    val dataViewModel by viewModels<TemplateDataViewModel>()
    val stateViewModel by viewModels<TemplateStateViewModel>()
    val dialogManager = TemplateDialogManager(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every view ID looked up below with requireViewById must exist in both layouts, or that
        // lookup throws.
        if (ScreenUtils.isTallScreen(this)){
            setContentView(R.layout.activity_template_preview_long)
        }else{
            setContentView(R.layout.activity_template_preview_short)
        }
        val input = intent.getParcelableExtra<TemplateInput>("key_template_input")
        // Without input the activity finishes and returns. The fragments, click listeners and
        // observers are then never set up.
        if (input == null) {
            finish()
            return
        }
        logTemplateInput(input)
        dataViewModel.loadTemplate(input)

        addFragment(R.id.fl_progress, VideoProgressFragment())
        addFragment(R.id.fl_preview, TemplateVideoFragment())
        addFragment(R.id.fl_selection, TemplateSelectFragment())

        requireViewById<View>(R.id.view_back).setOnClickListener(this)
        requireViewById<View>(R.id.tv_save_template).setOnClickListener(this)

        // Only these four fragment types are cached. Any other attached fragment is ignored and
        // can still be found by findFragment's scan.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->

            when (fragment) {
                is TemplateVideoFragment, is VideoProgressFragment, is TemplateSelectFragment,is TemplateLockFragment -> {
                    fragmentCache[fragment.javaClass] = fragment
                }
            }
        }

        // The swap-face entry stays in its layout default state unless the loaded template input
        // carries at least one video URI.
        if (!dataViewModel.templateInput.videoUris.isNullOrEmpty()) {
            setupSwapFaceView()
        }

        observeData()
        dataViewModel.reportEvent("f000_edit_show")
    }

    /** 日志 */
    fun logTemplateInput(input: TemplateInput) {
        // Returns before building the message in non-debug builds, so release builds pay no string
        // cost.
        if (!Logger.isDebug()) return
        val message = buildString {
            appendLine("===============INPUT==============")
            appendLine("moduleName:${input.sourceId}")
            appendLine("resourceUrl:${input.title}")
            appendLine("requireFaceNum:${input.mode}")
            appendLine("uris:${input.imageUris}")
            append("faceInfo:${input.faceDataMap}")
        }
        logDebug("TemplateInput", message)
    }

    fun setMaskVisible(isVisible: Boolean) {
        if (isVisible) {
            setVisible(maskSaveButton)
            setVisible(maskProgressBar)
        } else {
            setGone(maskSaveButton)
            setGone(maskProgressBar)
        }
    }

    fun openShare() {

        // With no export info the share screen is not opened, and the only trace is an info log.
        val info = exportManager.takeExportInfo()
        if (info == null) {
            logInfo("Export", "no export info")
            return
        }

        TemplateShareActivity.startActivity(this@TemplatePreviewActivity, info)
    }

    private fun observeData() {
        // Both observers are tied to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        BillingSession.payResultLiveData.observe(this) { handleSaveResult(it) }
        ResourceRewardManager.payLaunchLiveData.observe(this) { onResourceUnlock(it) }
    }

    private fun handleSaveResult(result: BillingData) {
        // Results that arrive while the data view model is not loading are dropped. If parseInput
        // returns null, the entrance is null and does not match "save".
        if (!dataViewModel.isLoading) return

        val entrance = PayViewModel.parseInput(result.extraData)?.payEntrance

        if (entrance == "save") {
            exportManager.startVideoCompose()
        }
    }

    private fun onResourceUnlock(input: PayLaunchInput) {
        if (!dataViewModel.isLoading) return

        if (input.payEntrance == "save") {
            // Unlike the billing path, compose runs here inside runOnResume rather than directly
            // in the observer.
            runOnResume {
                exportManager.startVideoCompose()
            }
        }
    }

    fun setupSwapFaceView() {
        val view = requireViewById<View>(R.id.view_swap_face)
        view.visibility = View.VISIBLE
        view.setOnClickListener { onEditClick(it) }
    }

    private fun onEditClick(view: View) {
        dataViewModel.reportEvent("c000_edit_click", stateViewModel.selectedResource,"4")
        // The result code is set before finish so the launching screen receives it.
        setResult(1555)
        finish()
    }

    /**  缓存Fragment */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> findFragment(fragmentClass: Class<T>): T? {
        // The cache is checked first. On a miss, the fragment manager's list is scanned for an
        // exact class match, so subclasses do not match. A hit is stored, and null means no such
        // fragment is attached.
        val cached = fragmentCache[fragmentClass] as? T
        if (cached != null) return cached
        val found = supportFragmentManager.fragments.firstOrNull { it.javaClass == fragmentClass } as? T
        return found?.also { fragmentCache[fragmentClass] = it }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.view_back -> {
                finish()
                dataViewModel.reportEvent("c000_edit_click", stateViewModel.selectedResource, "2")
            }
            R.id.tv_save_template -> {

                // Returns early when ClickUtils.isRapidClick flags a repeated tap, so one burst of
                // taps starts compose at most once.
                if (ClickUtils.isRapidClick()) return

                // If the video fragment is not found, the player is not paused but compose still
                // starts.
                val fragment = findFragment(TemplateVideoFragment::class.java)
                fragment?.pausePlayer()
                exportManager.startVideoCompose()

                dataViewModel.reportEvent("c000_edit_click", stateViewModel.selectedResource,"1")
            }
        }
    }
}
