/*
 * Sets the shared selection state to this video when invoked, so it can serve as a click callback.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

internal class VideoSelectAction(
    private val video: VideoItem,
    private val selected: MutableState<VideoItem?>,
) : () -> Unit {
    override fun invoke() { selected.value = video }
}
