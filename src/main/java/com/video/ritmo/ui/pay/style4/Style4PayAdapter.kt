/*
 * Builds the ViewPager2 pages of this pay screen: the ticket page at 0, the subscription page at 1
 * and, only while the reward-ad check holds, the reward page at 2.
 */
package com.video.ritmo.ui.pay.style4

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ads2.ResourceRewardManager
import com.video.ritmo.ui.ad.reward.RewardSubFragment

class Style4PayAdapter(manage: FragmentManager, lifecycle: Lifecycle) :
  FragmentStateAdapter(manage, lifecycle) {

  override fun createFragment(position: Int): Fragment {
    return when (position) {
      0 -> TemplateTicketFragment()
      1 -> TemplateSubFragment()
      2 -> RewardSubFragment()
      else -> throw IllegalArgumentException("$position error")
    }
  }

  override fun getItemCount(): Int {
    // With a count of 2 the reward page is hidden, since position 2 is then never requested.
    return if (ResourceRewardManager.shouldShowRewardAdWhenLimited()) {
      3
    } else {
      2
    }
  }
}
