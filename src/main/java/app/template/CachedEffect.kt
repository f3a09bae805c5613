package app.template

import app.obnetro.BeatingVideoConfig

/**
 * The results of a style's graphs, kept so a later apply can go straight to filter creation.
 */
class CachedEffect(val effectConfig: BeatingVideoConfig, val dataMap: Map<String, Any>)
