package com.video.ritmo.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * 倒数工具
 */
object CountDownUtils {
    /**
     * 简易倒数
     *
     * 根据Flow简单实现
     *
     * Job可取消
     *
     * @param timer 倒数总时间
     * @param repeatMillis 倒数周期 默认间隔是1秒
     */
    fun countDownMinute(
        scope: CoroutineScope,
        timer: Int,
        repeatMillis: Long = 1000L,
        onTick: ((millis: Int) -> Unit)? = null,
        onFinish: (() -> Unit)? = null
    ) = flow {
        (timer downTo 0)
            .forEach {
                // Emits timer down to 0 inclusive with a delay after each value, so 3 gives 3, 2,
                // 1, 0 over four periods; onFinish runs once 0 has been shown, not on cancel.
                emit(it)
                delay(repeatMillis)
            }
    }.flowOn(Dispatchers.IO)
        .onEach { onTick?.invoke(it) }
        .onCompletion { if (it == null) onFinish?.invoke() }
        .flowOn(Dispatchers.Main)
        .launchIn(scope)
}
