/*
 * Shows an FAQ list and opens an answer page over it when a question is tapped. onCreate inflates
 * the layout, sends the back arrow to onBackPressed, puts the list fragment into faq_container and
 * logs a show event. The activity passes itself to the list fragment as its click listener. Each
 * tap logs the question and category ids, then stacks a detail fragment on the same container.
 */
package com.video.ritmo.ui.settings.faq

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.analytics.Analytics
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.databinding.ActivityFaqBinding
import events.AnalyticsEvent

class FAQActivity : BaseActivity(), FAQAdapter.OnQuestionClickListener {
    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, FAQActivity::class.java))
        }
    }

    private lateinit var binding: ActivityFaqBinding

    /**
     * Built together with the activity, with the activity as its listener, and only attached to
     * faq_container in onCreate.
     */
    private val listFragment = FAQListFragment(this)

    /**
     * The detail fragment is added over the list, not in place of it, with a back-stack entry.
     * Popping that entry removes it and shows the list again. commitAllowingStateLoss lets the
     * commit go through even after the state has been saved.
     */
    override fun onQuestionClicked(position: Int, data: FAQData) {
        //问题 点击
        val event = AnalyticsEvent().apply {
            setEventId("c000_faq_click")
            setContentId(data.questionId.toString())
            setCategoryId(data.categoryId.toString())
        }
        Analytics.track(event)

        //答案详情页
        supportFragmentManager.beginTransaction().add(R.id.faq_container, FAQDetailFragment.newInstance(data)).addToBackStack(null).commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFaqBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.ivBack.setOnClickListener { onBackPressed() }

        addFragment(R.id.faq_container, listFragment)

        val event = AnalyticsEvent().apply {
            setEventId("f000_faq_show")
        }
        Analytics.track(event)
    }
}
