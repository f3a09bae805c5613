package pelvilor

import app.ad.AdHolder

/**
 * Pairs an index with an optional ad holder, absent by default.
 */
data class PelviLorHolderData(
  val index: Int,
  val adComponent: AdHolder? = null
)
