package com.video.ritmo.ui.home.banner

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import imageloader.GlideUtils

/**
 * Pages through the banner items, one image each; while auto-play runs it moves to the next page
 * every [AUTO_PLAY_INTERVAL] ms, wrapping round after the last one.
 */
class HomeBannerView(context: Context) : FrameLayout(context) {

    interface BannerPageListener {
        fun onPageSelected(banner: HomeBannerView, position: Int)
        fun onPageScrolled(banner: HomeBannerView, position: Int, positionOffsetPixels: Int)
    }

    interface BannerClickListener {
        fun onBannerClick(position: Int, banner: HomeBannerView)
    }

    class BannerItem(val image: String, val videoUrl: String, val isLocal: Boolean, val isLoop: Boolean)

    private val items = ArrayList<BannerItem>()
    private val pageListeners = ArrayList<BannerPageListener>()
    private var clickListener: BannerClickListener? = null
    private var autoPlaying = false

    private val pager = ViewPager2(context).also {
        it.adapter = BannerAdapter()
        it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                pageListeners.forEach { l -> l.onPageSelected(this@HomeBannerView, position) }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                pageListeners.forEach { l -> l.onPageScrolled(this@HomeBannerView, position, positionOffsetPixels) }
            }
        })
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private val nextPage = object : Runnable {
        override fun run() {
            if (!autoPlaying) return
            if (items.size > 1) {
                pager.currentItem = (pager.currentItem + 1) % items.size
            }
            postDelayed(this, AUTO_PLAY_INTERVAL)
        }
    }

    fun addBannerPageListener(listener: BannerPageListener) {
        pageListeners.add(listener)
    }

    fun setOnBannerClickListener(listener: BannerClickListener) {
        clickListener = listener
    }

    fun setData(list: List<BannerItem>) {
        items.clear()
        items.addAll(list)
        pager.adapter?.notifyDataSetChanged()
        pager.setCurrentItem(0, false)
    }

    fun startAutoPlay() {
        if (autoPlaying) return
        autoPlaying = true
        postDelayed(nextPage, AUTO_PLAY_INTERVAL)
    }

    fun stopAutoPlay() {
        autoPlaying = false
        removeCallbacks(nextPage)
    }

    private inner class BannerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context).also {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it.scaleType = ImageView.ScaleType.CENTER_CROP
                it.setBackgroundColor(0xFF2B2B2B.toInt())
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView as ImageView
            GlideUtils.with(image).load(items[position].image).into(image)
            image.setOnClickListener {
                clickListener?.onBannerClick(holder.bindingAdapterPosition, this@HomeBannerView)
            }
        }

        override fun getItemCount() = items.size
    }

    companion object {
        const val AUTO_PLAY_INTERVAL = 3000L
    }
}
