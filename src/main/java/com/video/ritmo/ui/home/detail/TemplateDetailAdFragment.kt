/*
 * Fills one ad page of the detail pager. The page is built by newInstance with its pager index.
 * Each time it resumes, it has the view model shared with the activity refill the pool, then
 * renders the ad cached for that index, or the next pooled ad, into a bare FrameLayout. If no ad
 * is pooled, nothing is drawn until a later resume.
 */
package com.video.ritmo.ui.home.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import com.video.ritmo.base.component.BaseFragment

class TemplateDetailAdFragment : BaseFragment() {

    private lateinit var adContainer: FrameLayout

    private val viewModel: TemplateDetailAdViewModel by activityViewModels()

    companion object {
        fun newInstance(pos: Int): TemplateDetailAdFragment {

            val bundle = Bundle().apply {
                putInt("KEY_POS", pos)
            }
            return TemplateDetailAdFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = FrameLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        adContainer = root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // With no arguments the index is -1, and takeAd then caches its ad under -1.
        val pos = arguments?.getInt("KEY_POS") ?: -1
        // This must come before takeAd. preloadAd acts only while this index has no ad and the
        // pool has one, so it counts the coming show and requests a replacement.
        viewModel.preloadAd(pos)
        // On a return visit, takeAd gives back the ad this index already holds, so that same ad is
        // rendered again.
        viewModel.takeAd(pos)?.also {
            it.adRenderer.render(requireActivity(), adContainer)
        }
    }
}
