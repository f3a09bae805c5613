/*
 * Pairs a page index with an optional ad holder, absent by default.
 */
package com.video.ritmo.ui.home.detail

import app.ad.AdHolder

data class AdPageData(
  val index: Int,
  val adComponent: AdHolder? = null
)
