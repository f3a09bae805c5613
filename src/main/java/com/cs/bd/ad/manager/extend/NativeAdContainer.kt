/*
 * An open FrameLayout subclass with no behaviour of its own. Its three standard view constructors
 * pass their arguments straight to FrameLayout.
 */
package com.cs.bd.ad.manager.extend

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class NativeAdContainer : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, i: Int) : super(
        context, attributeSet, i
    )
}
