/*
 * Shows template details as full-screen vertical pages with ad pages mixed in. The list, the start
 * index and the chosen item arrive as intent extras set by start. handleIntent has the shared view
 * model insert ad slots, or reuses pages it built before, gives the result to the adapter and then
 * jumps to the start index. The page callback counts forward moves in the view model, resets that
 * count on an ad page, and shows the author of each template page in the title.
 */
package com.video.ritmo.ui.home.detail

import app.ads2.ResourceRewardManager
import app.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.databinding.ActivityTemplateDetailBinding
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import events.AnalyticsEvent

class TemplateDetailActivity : BaseActivity() {
    private lateinit var binding: ActivityTemplateDetailBinding

    companion object {
        /**
         * The list is copied into an ArrayList because putParcelableArrayListExtra takes only that
         * type. pos indexes the template in dataList.
         */
        fun start(context: Context, data: GeniusMenuDetailResp, dataList: List<GeniusMenuDetailResp>, pos: Int) {
            val intent = Intent(context, TemplateDetailActivity::class.java).apply {
                putParcelableArrayListExtra("key_data_list", ArrayList(dataList))
                putExtra("key_data", data)
                putExtra("key_pos", pos)
            }
            context.startActivity(intent)
        }
    }

    /**
     * This is the same instance TemplateDetailAdFragment gets through activityViewModels, so both use one ad
     * pool.
     */
    private val adViewModel: TemplateDetailAdViewModel by viewModels()

    /**
     * This is first created in initViewPager on the main thread, so it needs no lock.
     */
    private val detailAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TemplateDetailAdapter(supportFragmentManager, lifecycle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTemplateDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The pager gets its adapter here, before handleIntent fills that adapter and selects a
        // page.
        initViewPager()
        initBackButton()
        handleIntent(savedInstanceState)
    }

    private fun setCurrentPage(position: Int) {
        binding.vpDetails.setCurrentItem(position, false)
    }

    private fun initBackButton() {
        binding.ivBack.setOnSafeClickListener {
            Analytics.report(AnalyticsEvent().apply {
                setEventName("c000_template_click")
                setEventValue("2")
            })
            finish()
        }
    }

    private fun handleIntent(savedInstanceState: Bundle?) {
        val intent = intent
        if (intent != null) {
            // A missing extra gives 0, the first page.
            val pos = this.intent?.getIntExtra("key_pos", 0) ?: 0
            val dataList = intent.getParcelableArrayListExtra<GeniusMenuDetailResp>("key_data_list")
            // The view model keeps the pages of a recreated screen, so its ad slots and the ads
            // cached by position stay where they were.
            dataList?.let {
                // insertAds copies every item up to index pos before it places any ad slot. The
                // chosen template therefore stays at pos in the page list. For example, with pos 2
                // it sits at index 2 even when an ad lands at 5.
                detailAdapter.update(adViewModel.pages ?: adViewModel.insertAds(pos,it).also { pages -> adViewModel.pages = pages })
            }
            // This is posted, so it runs on a later main-thread pass than the adapter update. A
            // restored pager keeps the page it was on.
            if (savedInstanceState == null) binding.vpDetails.post {
                setCurrentPage(pos)
            }
        }
        ResourceRewardManager.clearUnlocked()

    }

    private fun initViewPager() {
        binding.vpDetails.orientation = ViewPager2.ORIENTATION_VERTICAL
        binding.vpDetails.adapter = detailAdapter
        binding.vpDetails.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // This starts at 0. Opening at index 3 therefore counts as one forward move when the
            // post selects that page.
            private var lastPosition = 0

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // This fires on each change of scroll state, so one swipe can report several
                // events.
                Analytics.report(AnalyticsEvent().apply {
                    setEventName("c000_template_click")
                    setEventValue("3")
                })
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Only a move to a higher index adds to AdState.count, and moving back never
                // lowers it. insertAds subtracts that count when it places the next ad.
                if (lastPosition < position) {
                    adViewModel.incrementCounter()
                }
                val obj = detailAdapter.getItem(position)
                if (obj is GeniusMenuDetailResp) {
                    binding.tvTitle.text = obj.author
                } else {
                    binding.tvTitle.text = ""
                    adViewModel.resetCounter()
                }
                lastPosition = position
            }
        })

        Analytics.report(AnalyticsEvent().apply {
            setEventName("f000_template_show")
        })
    }
}
