/*
 * Renders one template thumbnail with its tag badge, download icon and download progress.
 * bindPayload maps flag 0 to a full bind, 1 to download state, 2 to selection change and 3 to the
 * tag. Any other flag does nothing. A cell counts as selected when its resource equals
 * stateInfo.selection.selected. Selection sets the thumbnail's size and corner radius, either at
 * once or through a 150 ms animation, and decides whether the progress view is shown. Download
 * progress is written only while that view is visible.
 */
package com.video.ritmo.ui.template.page

import android.animation.ValueAnimator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ads2.ResourceRewardManager
import app.billing.PayChecker
import app.context.getDimenPixelSize
import app.template.GenerateTask
import app.template.TemplateResource
import com.video.ritmo.R
import com.video.ritmo.base.utils.setSize
import com.video.ritmo.widgets.DownloadProgressView
import com.video.ritmo.widgets.RoundImageView
import com.bumptech.glide.Glide

class TemplateSelectViewHolder(
    itemView: View, private val function: String,
    private val stateInfo: GenerateTask
) : RecyclerView.ViewHolder(itemView) {

    private val tagView = itemView.requireViewById<View>(R.id.view_tag)
    private val thumbnailView = itemView.requireViewById<RoundImageView>(R.id.iv_template)
    private val downloadIcon = itemView.requireViewById<View>(R.id.ic_download)
    private val downloadProgressView = itemView.requireViewById<DownloadProgressView>(R.id.download_view)

    companion object {
        // These pixel sizes are read once when the companion object initializes and are shared by
        // every holder.
        private val normalWidth = getDimenPixelSize(R.dimen.change_192px)
        private val normalHeight = getDimenPixelSize(R.dimen.change_261px)
        private val selectedWidth = getDimenPixelSize(R.dimen.change_165px)
        private val selectedHeight = getDimenPixelSize(R.dimen.change_234px)

        private val selectedCornerSize = getDimenPixelSize(R.dimen.change_12px)
        private val normalCornerSize = getDimenPixelSize(R.dimen.change_18px)

    }

    fun bindPayload(resource: TemplateResource, flagMask: Int) {
        when (flagMask) {
            0 -> { // 初始绑定
                loadThumbnail(resource)
                updateDownloadState(resource)
                // A full bind applies the selection size directly, so a reused cell snaps to its
                // size instead of animating.
                updateSelection(resource, false)
            }

            1 -> { // 下载状态变化
                updateDownloadState(resource)
            }

            2 -> { // 选中状态变化
                updateSelection(resource, true)
            }

            3 -> {
                updateTag(resource)
            }
        }
    }

    fun animateScale(selected: Boolean) {
        // The fraction runs from 0 to 1 when selecting and from 1 to 0 when deselecting. For
        // example, with widths 200 and 160, a fraction of 0.5 gives 200 + (160 - 200) * 0.5 = 180.
        val animator = if (selected) {
            ValueAnimator.ofFloat(0f, 1f)
        } else {
            ValueAnimator.ofFloat(1f, 0f)
        }
        animator.addUpdateListener { animation ->
            val fraction = animation.animatedValue as Float
            val layoutParams = thumbnailView.layoutParams
            layoutParams.width = (normalWidth + (selectedWidth - normalWidth) * fraction).toInt()
            layoutParams.height = (normalHeight + (selectedHeight - normalHeight) * fraction).toInt()
            thumbnailView.requestLayout()
        }
        animator.duration = 150
        animator.start()
        // The running animator is kept as the thumbnail view's tag.
        thumbnailView.setTag(animator)
    }

    fun loadThumbnail(resource: TemplateResource) {
        Glide.with(thumbnailView).load(resource.resource.thumbnail)
            .placeholder(R.drawable.ic_resource_place_holder).into(thumbnailView)

        // Loading a thumbnail also refreshes the tag badge, so flag 0 covers the same work as flag
        // 3.
        updateTag(resource)
    }

    /**
     * The download icon shows only for a resource that is neither downloading nor downloaded.
     */
    fun updateDownloadState(resource: TemplateResource) {
        if (resource.state.isDownloading) {
            downloadIcon.visibility = View.GONE
        } else if (resource.state.isDownloaded) {
            downloadIcon.visibility = View.GONE
        } else {
            downloadIcon.visibility = View.VISIBLE
        }

        // Only the selected cell shows the progress view, so unselected cells skip the progress
        // update.
        if (downloadProgressView.visibility != View.VISIBLE) return

        if (resource.state.isDownloaded) {
            // Downloaded means full progress, downloading uses the reported progress, and anything
            // else resets to zero.
            downloadProgressView.progress = 1f
        } else if (resource.state.isDownloading) {
            downloadProgressView.progress = resource.state.progress
        } else {
            downloadProgressView.progress = 0f
        }
    }

    private fun updateSelection(resource: TemplateResource, animated: Boolean) {
        if (stateInfo.selection.selected == resource) {
            if (animated) {
                animateScale(true)
            } else {
                thumbnailView.setSize(selectedWidth, selectedHeight)
            }
            thumbnailView.cornerSize = selectedCornerSize.toFloat()

            // The progress view must be made visible before updateDownloadState runs, or that call
            // would return without setting progress.
            downloadProgressView.visibility = View.VISIBLE
            updateDownloadState(resource)
        } else {
            if (animated) {
                animateScale(false)
            } else {
                thumbnailView.setSize(normalWidth, normalHeight)
            }
            thumbnailView.cornerSize = normalCornerSize.toFloat()
            // INVISIBLE keeps the progress view's space in the layout, where GONE would not.
            downloadProgressView.visibility = View.INVISIBLE
        }

    }

    private fun updateTag(resource: TemplateResource) {
        // Superscript 1 gives the hot badge and 2 the new badge. Otherwise the diamond shows only
        // if the resource is paid, PayChecker reports payment for this function, and no reward
        // unlock exists. Resource 0 removes the background.
        val tagRes = when (resource.resource.superscript) {
            1 -> R.drawable.ic_tag_hot

            2 -> R.drawable.ic_tag_newly

            else -> {
                if (resource.resource.pay
                    && PayChecker.checkResourcePayment(function, resource.resource)
                    && !ResourceRewardManager.isUnlocked(resource.resource.id)
                ) {
                    R.drawable.ic_tag_diamond
                } else {
                    0
                }
            }
        }

        tagView.setBackgroundResource(tagRes)
    }
}
