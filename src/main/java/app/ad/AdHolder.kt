/*
 * Bundles a loaded ad object with its descriptor and renderer.
 */
package app.ad

import ad.render.BaseAdRenderer

class AdHolder(
    val descriptor: AdDescriptor,
    val adObject: Any,
    val adRenderer: BaseAdRenderer
)
