/*
 * Text view that applies the ThemeFont text appearance and turns off extra font padding when it is
 * created.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.video.ritmo.R

/**
 * 主题字体视图
 */
@Suppress("unused")
class ThemeTextView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        TextViewCompat.setTextAppearance(this, R.style.ThemeFont)
        // Without font padding the measured height fits the glyphs, and the parent views centre
        // their text by that height.
        includeFontPadding = false
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context) : this(context, null)

}
