/*
 * Top-level view helpers. They cover visibility setters that skip unchanged writes, measure-spec
 * builders and measure or layout shortcuts for custom layouts, dp and sp conversion from system
 * metrics, a click debounce, and a one-shot resume runner used by BaseFragment. The @JvmName
 * wrappers at the end give the same helpers distinct static names on ViewExtKt for Java callers.
 */
@file:JvmName("ViewExtKt")

package com.video.ritmo.base.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * One timestamp shared by every caller of isFastClick, so an accepted click on any view blocks
 * clicks on all views for 500 ms.
 */
private var lastClickTime = 0L

/**
 * 禁用 RecyclerView 的 change 动画效果
 */
fun RecyclerView.disableChangeAnimations() {
    (this.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
}

/**
 * View 设置为 GONE。
 */
fun View.setGone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

/**
 * View 设置为 VISIBLE。
 */
fun View.setVisible() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

/**
 * View 设置为 INVISIBLE。
 */
fun View.setInvisible() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

/**
 * 从父控件中移除 child 视图。
 */
fun View.removeFromParent() {
    if (parent != null) {
        (parent as ViewGroup).removeView(this)
    }
}

/**
 * 给 TextView 设置文字，先判断新设置的文字和 TextView 已有的文字是否相同，如果相同就不设置了。
 *
 * @param text 新文字
 */
fun TextView.setTextIfChanged(text: CharSequence) {
    // TextUtils.equals compares characters only, so new text with the same characters but
    // different spans is not applied.
    if (!TextUtils.equals(this.text, text)) {
        this.text = text
    }
}

/**
 * 跳转Activity。
 *
 * @receiver activity class
 * @param context        context
 */
fun <T : AppCompatActivity> Class<T>.startActivityOf(context: Context) {
    context.startActivity(Intent(context, this))
}

fun isFastClick(): Boolean {
    val time= System.currentTimeMillis()
    val timeD: Long = time - lastClickTime

    // Only accepted clicks move lastClickTime. With the last click at 1000 ms, a tap at 1300 gives
    // 300 and is rejected, while one at 1600 gives 600 and is accepted; a zero or negative gap
    // also counts as accepted.
    return if (0 < timeD && timeD < 500) {
        true
    } else {
        lastClickTime = time
        false
    }
}

/**
 * The observer is added at once. If the owner is already resumed, addObserver replays events up to
 * ON_RESUME and the block runs during this call; ON_DESTROY removes the observer without running
 * the block.
 */
fun LifecycleOwner.runOnResume(runnable: () -> Unit) {
    this.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                // Removed before invoking so the block runs at most once.
                this@runOnResume.lifecycle.removeObserver(this)
                runnable.invoke()
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                this@runOnResume.lifecycle.removeObserver(this)
            }
        }
    })
}

fun View.layoutAt(x: Int, y: Int) {
    // Uses the measured size, so measure must run before this.
    this.layout(x, y, x + this.measuredWidth, y + this.measuredHeight)
}

fun getMeasureMode(spec: Int): Int {
    return View.MeasureSpec.getMode(spec)
}

fun getMeasureSize(spec: Int): Int {
    return View.MeasureSpec.getSize(spec)
}

fun View.measureExactly(width: Int, height: Int) {
    this.measure(makeExactSpec(width), makeExactSpec(height))
}

fun View.measureExactlyBySpec(widthSpec: Int, heightSpec: Int) {
    this.measure(
        makeExactSpec(getMeasureSize(widthSpec)),
        makeExactSpec(getMeasureSize(heightSpec))
    )
}

/**
 * Incoming modes are dropped: an UNSPECIFIED spec with size 0 becomes AT_MOST 0.
 */
fun View.measureAtMost(widthSpec: Int, heightSpec: Int) {
    this.measure(makeAtMostSpec(getMeasureSize(widthSpec)), makeAtMostSpec(getMeasureSize(heightSpec)))
}

fun makeAtMostSpec(size:Int):Int{
    // getMeasureSize strips mode bits, so a plain size and a full spec both give the size;
    // makeExactSpec(100) is EXACTLY 100.
    return View.MeasureSpec.makeMeasureSpec(getMeasureSize(size), View.MeasureSpec.AT_MOST)
}

fun makeExactSpec(size:Int):Int{
    return View.MeasureSpec.makeMeasureSpec(getMeasureSize(size), View.MeasureSpec.EXACTLY)
}

fun dpToPx(dp: Float): Float {
    // Uses system display metrics, not a context's; at density 3.0, 16 dp gives 48 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
}

fun spToPx(sp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics)
}

fun Paint.getFontHeight(): Float {
    return this.fontMetrics.let {
        // Full line height including leading; top -20, bottom 5 and leading 2 give 27.
        it.bottom - it.top + it.leading
    }
}

/**
 * 设置View的宽高
 */
inline fun View.setSize(width: Int, height: Int) {
    // Needs non-null layoutParams; requestLayout runs only when the width or height actually
    // changes.
    if (layoutParams.width == width && layoutParams.height == height) {
        return
    }
    layoutParams.width = width
    layoutParams.height = height
    requestLayout()
}


fun View.setTopMarginRes(@DimenRes res: Int) {
    // Requires MarginLayoutParams, otherwise the cast throws.
    val params = this.layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin= this.context.resources.getDimensionPixelSize(res)
    requestLayout()
}

inline fun  View.setOnSafeClickListener(crossinline callback: () -> Unit ) {
    setOnClickListener{ invokeIfNotFast(callback, it) }
}

inline fun  invokeIfNotFast(callback: () -> Unit, v: View ){
    if(!isFastClick()){
        callback()
    }
}


/**
 * Renamed because this extension and dpToPx(Float) would otherwise share one JVM signature.
 */
@JvmName("floatDpToPx")
fun Float.dpToPx(): Float = dpToPx(this)

val Float.dpToPx: Float @JvmName("floatDpToPxValue") get() = dpToPx(this)

@JvmName("floatSpToPx")
fun Float.spToPx(): Float = spToPx(this)

@JvmName("specMeasureSize")
fun Int.getMeasureSize(): Int = getMeasureSize(this)

@JvmName("specMakeExactSpec")
fun Int.makeExactSpec(): Int = makeExactSpec(this)

@JvmName("specMakeAtMostSpec")
fun Int.makeAtMostSpec(): Int = makeAtMostSpec(this)

/**
 * These Java-facing wrappers get new names because they would otherwise clash with the extensions'
 * static signatures.
 */
@JvmName("layoutViewAt")
fun layoutAt(view: View, x: Int, y: Int) = view.layoutAt(x, y)

@JvmName("measureViewExactly")
fun measureExactly(view: View, width: Int, height: Int) = view.measureExactly(width, height)

@JvmName("measureViewExactlyBySpec")
fun measureExactlyBySpec(view: View, widthSpec: Int, heightSpec: Int) = view.measureExactlyBySpec(widthSpec, heightSpec)

@JvmName("measureViewAtMost")
fun measureAtMost(view: View, widthMeasureSpec: Int, heightMeasureSpec: Int) = view.measureAtMost(widthMeasureSpec, heightMeasureSpec)

@JvmName("setViewVisible")
fun setVisible(view: View) = view.setVisible()

@JvmName("setViewInvisible")
fun setInvisible(view: View) = view.setInvisible()

@JvmName("setViewGone")
fun setGone(view: View) = view.setGone()
