/*
 * Shows a horizontal list of template resources, downloads the one the user picks and applies it
 * to the video through TemplateEffectGenerator. A selection comes from a user click or, once, from
 * the resource whose URL equals templateInput.title. selectResource scrolls to it, records it in
 * pendingResource and either applies it at once or waits for the download observer, whose
 * onComplete calls applyPendingResource. applyTemplate runs the generator, which ends in
 * onApplySucceeded or signalTemplateApplyFailed. generateTask.isUpdating lets only one apply run
 * at a time, and the selection holder decides which row is highlighted. Pay results and reward
 * launches either apply a purchased item or refresh its row's pay badge.
 */
package com.video.ritmo.ui.template.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortetix.libpay.product.PayProduct
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.video.ritmo.R
import com.video.ritmo.base.utils.disableChangeAnimations
import com.video.ritmo.base.utils.runOnResume
import com.video.ritmo.common.pay.BillingSession
import com.video.ritmo.common.pay.product.ResourcePayTarget
import com.video.ritmo.databinding.FragmentTemplateSelectBinding
import com.video.ritmo.ui.pay.PayViewModel
import com.video.ritmo.ui.template.TemplateEffectGenerator
import com.video.ritmo.ui.template.dialog.ErrorHandleDialog
import com.video.ritmo.ui.template.repo.DownloadManager
import app.context.getDimenPixelSize
import app.template.TemplateResource
import template.findTemplateByUrl
import app.ads2.ResourceRewardManager
import app.media.ClickUtils
import app.media.ThreadUtils
import app.media.TimeUtils
import app.media.VibrationHelper
import app.media.logDebug
import app.media.logInfo
import java.util.concurrent.atomic.AtomicReference

class TemplateSelectFragment : TemplateBaseFragment() {

    private lateinit var binding: FragmentTemplateSelectBinding
    private lateinit var rvAdapter: TemplateSelectAdapter

    /**
     * Belongs to the fragment rather than the view, so the automatic initial selection happens at
     * most once even if the view is recreated and the list is posted again.
     */
    private var dataPosted: Boolean = false
    /**
     * True only while the initial selection from templateInput.title is still pending; a user
     * click clears it, so a later failure of that download shows no retry dialog.
     */
    private var isWaitingForConsume: Boolean = false
    /**
     * Holds the most recently selected resource until it is applied; applyPendingResource takes it
     * out atomically, so a download that finishes for an earlier selection does not override a
     * newer one.
     */
    private val pendingResource: AtomicReference<TemplateResource> = AtomicReference()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentTemplateSelectBinding.inflate(layoutInflater, container, false)
        // The adapter shares generateTask with this fragment and reads the current selection from
        // it when binding rows.
        rvAdapter = TemplateSelectAdapter(dataViewModel.templateInput.sourceId, stateViewModel.generateTask)
        binding.rvSelection.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.rvSelection.adapter = rvAdapter
        binding.rvSelection.disableChangeAnimations()
        // Runs after the adapter is created because it installs the item click listener on it.
        setupDownloadListeners()
        return binding.root
    }

    private fun scheduleInitialSelection(items: List<TemplateResource>) {
        if (dataPosted) {
            return
        }
        dataPosted = true
        val targetUrl = dataViewModel.templateInput.title
        // An empty title means there is no preset resource, so no loading view or mask is shown.
        if (targetUrl.isEmpty()) return
        isWaitingForConsume = true
        dialogManager.loadingView.showInDecor()
        parentActivity.setMaskVisible(true)
        logDebug(this, "TemplateSelectFragment", "postOnMainThread")
        // The lookup runs 50 ms later on the main thread and matches by exact URL; if nothing
        // matches, the loading view is hidden and error dialog 5 is shown.
        ThreadUtils.postToMainDelayed({
            val input = items.find { (it.resource.url == targetUrl) }
            if (input != null) {
                logDebug(this, "TemplateSelectFragment", "找到输入素材:$input")
                // smooth = true takes the plain scroll and skips the click analytics event in
                // selectResource.
                selectResource(input, true)
            } else {
                dialogManager.loadingView.hide()
                ErrorHandleDialog.show(this@TemplateSelectFragment.requireActivity(), 5)
                logDebug(this, "TemplateSelectFragment", "找不到这个素材:${targetUrl}")
            }
        }, 50)
    }

    private fun setupDownloadListeners() {
        // 素材点击
        rvAdapter.setOnItemClickListener(object : TemplateSelectAdapter.OnItemClickListener {
            override fun onItemClick(resource: TemplateResource) {
                if (ClickUtils.isRapidClick()) return
                // Returns only when the row is both highlighted and already applied; a row that is
                // highlighted but still downloading or failed goes through selectResource again.
                if (stateViewModel.generateTask.selection.selected == resource) {
                    if (stateViewModel.selectedResource == resource) {
                        return
                    }
                }
                isWaitingForConsume = false
                selectResource(resource, false)
            }
        })
        val downloadObserver = object : DownloadManager.DownloadObserver {
            override fun onProgress(progress: Float, downloadTask: DownloadTask) {
                // 更新指定素材的下载进度
                val pair = findTemplateByUrl(downloadTask.url)
                if (pair == null) {
                    return
                }
                pair.first.state.setProgress(progress)
                // Payload 1 asks the adapter for a partial rebind of the progress display.
                rvAdapter.notifyItemChanged(pair.second, 1)
            }

            override fun onComplete(downloadTask: DownloadTask) {
                // 标记下载完成
                val pair = findTemplateByUrl(downloadTask.url)
                if (pair == null) {
                    return
                }
                pair.first.state.markCompleted()
                val index = pair.second
                rvAdapter.notifyItemChanged(index, 1)
                // Applies only if this resource is still the pending selection.
                applyPendingResource(pair.first)
            }

            override fun onFailed(downloadTask: DownloadTask, cause: EndCause) {
                // 标记下载失败状态并通知UI
                val pair = findTemplateByUrl(downloadTask.url)
                if (pair == null) {
                    return
                }
                pair.first.state.markFailed()
                updateResourceItem(pair)
            }
        }
        dataViewModel.downloadManager.addObserver(downloadObserver)
        // The download manager outlives this view, so the observer leaves with the view.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dataViewModel.downloadManager.removeObserver(downloadObserver)
        })

        /**
         * 更新素材列表
         */
        dataViewModel.resourceList.observe(viewLifecycleOwner) {
            // Every emission replaces the adapter data, but scheduleInitialSelection acts on the
            // first one only.
            rvAdapter.setData(it)
            scheduleInitialSelection(it)
        }
        // 付费结果回调：编辑页入口直接应用购买的素材，否则只刷新素材状态
        BillingSession.payResultLiveData.observe(viewLifecycleOwner) {
            // Pay events are ignored unless dataViewModel.isLoading is true.
            if (!dataViewModel.isLoading) {
                return@observe
            }
            if (PayViewModel.parseInput(it.extraData)?.payEntrance == "edit") {
                applyPurchasedProduct(it.product)
            } else {
                // A missing resource id becomes 0, which refreshItemById turns into a refresh of
                // the first row.
                refreshItemById(PayViewModel.parseInput(it.extraData)?.materialResp?.resourceId ?: 0)
            }
        }
        ResourceRewardManager.payLaunchLiveData.observe(viewLifecycleOwner) {
            if (!dataViewModel.isLoading) {
                return@observe
            }
            if (it.payEntrance == "edit") {
                // Both branches are handed to runOnResume instead of running straight away.
                viewLifecycleOwner.runOnResume {
                    applyMaterialById(it.materialResp?.resourceId ?: 0)
                }
            } else {
                viewLifecycleOwner.runOnResume {
                    refreshItemById(it.materialResp?.resourceId ?: 0)
                }
            }
        }
    }

    /**
     * 更新素材列表项状态
     */
    private fun updateResourceItem(pair: Pair<TemplateResource, Int>) {
        // 这个下载任务刚好是我们选中的素材，但是下载失败了
        val isSelected = pendingResource.get() == pair.first
        // pendingResource still holds the item after a failure because only onComplete consumes
        // it.
        if (isSelected) {
            // 下载失败且用户仍在等待：弹窗提示并支持重新下载
            if (isWaitingForConsume && (pair.first.resource.url == dataViewModel.templateInput.title)) {
                dialogManager.loadingView.hide()
                ErrorHandleDialog.show(this.requireActivity(), 0, {
                    selectResource(pair.first, false)
                })
            }
            // 清除选中素材，因为下载失败
            stateViewModel.generateTask.selection.select(null)
        }
        // 刷新这个素材的UI
        rvAdapter.notifyItemChanged(pair.second, listOf(2, 1))
    }

    /**
     * Looks for the purchased item by assigning each resource to one ResourcePayTarget and
     * comparing its category with the product's resourceId. If none matches, nothing is applied
     * but row 0 is still rebound with payload 3.
     */
    private fun applyPurchasedProduct(it: PayProduct) {
        val items = dataViewModel.resourceList.value ?: return
        val proxy = ResourcePayTarget(dataViewModel.templateInput.sourceId)
        var purchasedIndex = 0
        var purchasedItem: TemplateResource? = null
        for ((index, resource) in items.withIndex()) {
            proxy.resource = resource.resource
            if (it.resourceId == proxy.category) {
                purchasedIndex = index
                purchasedItem = resource
                break
            }
        }
        purchasedItem?.apply {
            applyTemplate(this)
        }
        rvAdapter.notifyItemChanged(purchasedIndex, 3)
    }

    /**
     * Same lookup as applyPurchasedProduct but compares resource ids directly; with no match, row
     * 0 is refreshed.
     */
    private fun applyMaterialById(materialId: Long) {
        val items = dataViewModel.resourceList.value ?: return
        var purchasedIndex = 0
        var purchasedItem: TemplateResource? = null
        for ((index, resource) in items.withIndex()) {
            if (materialId == resource.resource.id) {
                purchasedIndex = index
                purchasedItem = resource
                break
            }
        }
        purchasedItem?.apply {
            applyTemplate(this)
        }
        rvAdapter.notifyItemChanged(purchasedIndex, 3)
    }

    /**
     * 滚动到指定位置
     */
    private fun scrollToIndex(dataSelectedIndex: Int, smooth: Boolean) {
        // -1 comes from indexOf when the item is not in the list or the list is null.
        if (dataSelectedIndex == -1) return
        // The smooth path only brings the row into view; the other path puts the row change_240px
        // from the list's leading edge.
        if (smooth) {
            binding.rvSelection.scrollToPosition(dataSelectedIndex)
        } else {
            (binding.rvSelection.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(dataSelectedIndex, getDimenPixelSize(R.dimen.change_240px))
        }
    }

    /**
     * 选中项目，检查是否已经下载，如果未下载，则开始下载
     */
    private fun selectResource(item: TemplateResource, smooth: Boolean) {
        // 选中这个位置
        val selectedIndex = dataViewModel.resourceList.value?.indexOf(item) ?: -1
        scrollToIndex(selectedIndex, smooth)
        // 记录当前用户选中的素材
        pendingResource.set(item)

        // 判断素材是否已经下载
        if (dataViewModel.isDownloaded(item)) {
            logDebug(this, "TemplateSelectFragment", "素材已经下载完成:${item.name}")
            item.state.markCompleted()
            updateSelectionIndicators(item)
            // 素材已经下载，直接显示
            applyPendingResource(item)
        } else if (dataViewModel.isSelected(item)) {
            logDebug(this, "TemplateSelectFragment", "素材正在下载中:${item.name}")
            // 正在下载，等待下载回调
            updateSelectionIndicators(item)
        } else {
            logDebug(this, "TemplateSelectFragment", "开始下载素材:${item.name}")
            // 开始下载素材
            item.state.setProgress(0.0f)
            dataViewModel.startDownload(item)
            updateSelectionIndicators(item)
        }

        // 埋点上报：素材点击
        if (!smooth) {
            dataViewModel.reportEvent("c000_edit_click", item, "3")
        }
    }

    /**
     * Moves the highlight to resource and makes it the pending selection. The old index is read
     * before deselect and select change the holder. When the new resource is not in the list, the
     * method returns before the rows are refreshed, pendingResource is set again and the phone
     * vibrates.
     */
    private fun updateSelectionIndicators(resource: TemplateResource) {
        val selectedResourceHolder = stateViewModel.generateTask.selection
        val resources = dataViewModel.resourceList.value
        // 之前选中素材的位置
        val oldSelectedPair = resources?.indexOf(selectedResourceHolder.selected)
        val selectedIndex = resources?.indexOf(resource)
        selectedResourceHolder.deselect(selectedResourceHolder.selected)
        selectedResourceHolder.select(resource)
        if (selectedIndex == null || selectedIndex == -1) {
            return
        }
        rvAdapter.notifyItemChanged(selectedIndex, 2)
        // 刷新之前选中的素材
        if (oldSelectedPair != null && oldSelectedPair != -1) {
            rvAdapter.notifyItemChanged(oldSelectedPair, 2)
        }
        logDebug(this, "TemplateSelectFragment", "previous:$oldSelectedPair, currentIdx:$selectedIndex")
        // 记录选中的素材，下载完成后应用
        pendingResource.set(resource)
        VibrationHelper.vibrate(requireContext())
    }

    /**
     * Error codes come from applyTemplate's callbacks: -1 from the cancel callback, -2 from the
     * network callback, and -3 or -4 from the failed callback, both of which go to the default
     * branch.
     */
    @UiThread
    private fun signalTemplateApplyFailed(item: TemplateResource, errorCode: Int) {
        stateViewModel.generateTask.isUpdating.set(false)
        dialogManager.loadingView.hide()
        videoFragment?.showBlackMask()
        when (errorCode) {
            -1 -> {
                // 人脸检测失败
                ErrorHandleDialog.show(requireActivity(), 1, {
                    requireActivity().finish()
                })
                dataViewModel.reportEvent("t000_edit_result", item, "3")
            }

            -2 -> {
                // 网络错误，提供重试
                ErrorHandleDialog.show(requireActivity(), 0, {
                    applyTemplate(item)
                })
                dataViewModel.reportEvent("t000_edit_result", item, "2")
            }

            else -> {
                // 其他错误，直接报错
                ErrorHandleDialog.show(requireActivity(), 5)
                dataViewModel.reportEvent("t000_edit_result", item, "-1")
            }
        }
    }

    /**
     * Hiding the loading view and mask is posted to the RecyclerView, so it runs after the current
     * main-thread work rather than inside the generator callback.
     */
    @UiThread
    private fun onApplySucceeded(item: TemplateResource) {
        stateViewModel.generateTask.isUpdating.set(false)
        stateViewModel.select(item)
        binding.rvSelection.post {
            dialogManager.loadingView.hide()
            parentActivity.setMaskVisible(false)
        }
        dataViewModel.reportEvent("t000_edit_result", item, "1")
    }

    /**
     * Resets isUpdating, which applyTemplate set, and shows the lock fragment with the mask in
     * place of the result.
     */
    private fun cancelTemplateApply() {
        stateViewModel.generateTask.isUpdating.set(false)
        videoFragment?.showBlackMask()
        dialogManager.showLockFragment()
        parentActivity.setMaskVisible(true)
    }

    /**
     * 应用素材到视频。
     */
    private fun applyTemplate(item: TemplateResource) {
        TimeUtils.logTick("applyTemplateEffects")
        // 正在应用模板时不再重复应用
        if (!stateViewModel.generateTask.isUpdating.compareAndSet(false, true)) {
            logInfo(this, "TemplateSelectFragment", "error! template is updating now")
            return
        }
        // 先暂停视频
        videoFragment?.pausePlayer()
        // 存在付费配置且满足条件时，取消本次应用
        if (dataViewModel.usePayConfig != null && dataViewModel.isAvailable(item)) {
            if (dialogManager.loadingView.isShowing) {
                dialogManager.loadingView.hide()
            }
            cancelTemplateApply()
            return
        }
        if (dialogManager.isLockFragmentShowing()) {
            dialogManager.hideLockFragment()
        }
        // 显示加载弹窗
        if (!dialogManager.loadingView.isShowing) {
            dialogManager.loadingView.showInDecor()
        }
        parentActivity.setMaskVisible(true)
        val context = requireContext()
        val generator = TemplateEffectGenerator(context, item, dataViewModel, stateViewModel.generateTask, viewLifecycleOwner, false)
        generator.setErrorMessageCallback { type ->
            logInfo(this, "TemplateSelectFragment", "network failed, from JobType:$type")
            signalTemplateApplyFailed(item, -2)
        }.setCancelCallback { type ->
            logInfo(this, "TemplateSelectFragment", "face failed, from JobType:$type")
            signalTemplateApplyFailed(item, -1)
        }.setFailedCallback { errorModel ->
            logInfo(this, "TemplateSelectFragment", "error! onOtherReasonFailed, from JobType:${errorModel.errorModel.type}, code:${errorModel.errorCode}, extra:${errorModel.extra}")
            // 其他原因错误
            if (errorModel.errorCode == -1) {
                signalTemplateApplyFailed(item, -3)
            } else {
                signalTemplateApplyFailed(item, -4)
            }
        }.setResultCallback { result ->
            logDebug(this, "TemplateSelectFragment", "template created success! ==== ${result.resource.name}")
            // 缓存该素材的生成结果
            stateViewModel.generateTask.cachedEffects.put(item, result.result)
            // Shown after 700 ms, and only when this fragment and the video fragment still have a
            // context, so a detached fragment is skipped.
            ThreadUtils.postToMainDelayed({
                if (this.context != null) {
                    videoFragment?.takeIf { it.context != null }
                        ?.setVideoTemplate(result) { onApplySucceeded(item) }
                }
            }, 700)
        }.composeStart()
    }

    /**
     * Index starts at 0, so an id not found in the list, including 0, rebinds the first row;
     * payload 3 refreshes the pay state.
     */
    private fun refreshItemById(resourceId: Long) {
        // 刷新该素材的付费状态，找不到时刷新第一项
        val items = dataViewModel.resourceList.value ?: return
        var index = 0
        for (i in items.indices) {
            if (items[i].resource.id == resourceId) {
                index = i
                break
            }
        }
        rvAdapter.notifyItemChanged(index, 3)
    }

    private fun applyPendingResource(item: TemplateResource) {
        // 只应用用户最后选中的素材
        if (!pendingResource.compareAndSet(item, null)) {
            return
        }
        applyTemplate(item)
    }

}
