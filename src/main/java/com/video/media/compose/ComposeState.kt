/*
 * Pairs a composition phase with its progress. VideoComposer sends 1 with SUCCESS and 0 with
 * FAILURE.
 */
package com.video.media.compose

class ComposeState(
    /** 合成阶段 */
    val phase: Phase,
    /** 合成进度 */
    val progress: Float,
) {

    enum class Phase {
        /** 合成中 */
        COMPOSING,

        /** 成功 */
        SUCCESS,

        /** 失败 */
        FAILURE,
    }
}
