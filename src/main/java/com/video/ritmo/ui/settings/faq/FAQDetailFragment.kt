/*
 * Shows one FAQ question and its answer, plus a solved button and a feedback link. The entry comes
 * in through the arguments Bundle built by newInstance. onViewCreated stores it in faqData, fills
 * in the texts, sets up both controls and logs a show event. Both click handlers read faqData only
 * when tapped, to fill the question and category ids of their analytics events. They log action
 * "1" for solved and "2" for feedback. Back press pops the back-stack entry that the activity
 * added with this fragment, which brings the list back.
 */
package com.video.ritmo.ui.settings.faq

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.Analytics
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.databinding.FragmentFaqDetailBinding
import com.video.ritmo.ui.settings.ContactActivity
import events.AnalyticsEvent

class FAQDetailFragment : BaseFragment() {

    companion object Factory {
        private const val DATA_KEY = "key_data"
        /**
         * Passes the data through arguments rather than a constructor, so it is still there when
         * the system recreates the fragment.
         */
        fun newInstance(data: FAQData): FAQDetailFragment {
            val bundle = Bundle()
            bundle.putParcelable(DATA_KEY, data)
            return FAQDetailFragment().apply {
                arguments = bundle
            }
        }
    }

    private lateinit var binding: FragmentFaqDetailBinding
    /**
     * Stays null if the arguments lack the entry. Click events then log a null content id and the
     * category "1".
     */
    private var faqData: FAQData? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentFaqDetailBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments have no entry, both text views keep whatever text the layout gives
        // them.
        arguments?.getParcelable<FAQData>(DATA_KEY)?.let { data ->
            faqData = data
            binding.tvQuestion.text = data.question
            binding.tvAnswer.text = data.answer
        }

        setupFeedbackText()
        setupSolvedButton()
        
        // faq answer show event
        val event = AnalyticsEvent().apply {
            setEventId("f000_faq_answer_show")
        }
        Analytics.track(event)
    }

    /**
     * Pops the newest entry on the activity's back stack, which is the one added when this
     * fragment was shown, and reports true.
     */
    override fun handleBackPressed(): Boolean {
        activity?.apply {
            supportFragmentManager.popBackStack()
        }
        return true
    }

    /**
     * The label starts as the solved text followed by "?". Alpha 1f marks the button as not yet
     * pressed. The first tap drops the "?" and dims the button to 0.2. Later taps leave its look
     * unchanged, but every tap still logs an event.
     */
    private fun setupSolvedButton() {
        binding.btnSolved.setText(getString(R.string.faq_solved) + "?")
        binding.btnSolved.setOnSafeClickListener {
            if (binding.btnSolved.alpha == 1f) {
                binding.btnSolved.setText(getString(R.string.faq_solved))
                binding.btnSolved.alpha = 0.2f
            }
            
            // faq answer solved event
            val event = AnalyticsEvent().apply {
                setEventId("c000_faq_answer_click")
                setAction("1")
                setContentId(faqData?.questionId?.toString())
                // Only the category id has a fallback of "1"; the content id may stay null.
                setCategoryId(faqData?.categoryId?.toString() ?: "1")
            }
            Analytics.track(event)
        }
    }


    /**
     * Builds one text: a white prompt, then a feedback phrase coloured #F7F800 that opens
     * ContactActivity when tapped.
     */
    private fun setupFeedbackText() {
        val spannableString = SpannableStringBuilder()

        val preText = getString(R.string.faq_unsolved_click)

        spannableString.append(preText)
        spannableString.setSpan(
            ForegroundColorSpan(Color.WHITE),
            0, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The phrase starts where the prompt ends. With a 10-character prompt and an 8-character
        // phrase, the click span and the colour span both cover characters 10 to 18.
        val startSpecial = spannableString.length

        val actualText = getString(R.string.faq_feed_back)
        spannableString.append(actualText)

        val clickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the contact screen first, then logs the feedback event with action "2".
                ContactActivity.launcher.start(requireContext())

                // faq answer feedback click event
                val event = AnalyticsEvent().apply {
                    setEventId("c000_faq_answer_click")
                    setAction("2")
                    setContentId(faqData?.questionId?.toString())
                    setCategoryId(faqData?.categoryId?.toString() ?: "1")
                }
                Analytics.track(event)
            }

            override fun updateDrawState(ds: TextPaint) {
                // no default link colour or underline
            }
        }
        spannableString.setSpan(
            clickable,
            startSpecial, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#F7F800")),
            startSpecial, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, so
        // onClick would never run.
        binding.tvTips.movementMethod = LinkMovementMethod.getInstance()
        binding.tvTips.text = spannableString
    }
}
