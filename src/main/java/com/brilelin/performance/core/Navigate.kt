package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

/** Remembers the current screen in previous, then shows to. */
fun navigate(screen: MutableState<VScreen>, previous: MutableState<VScreen>, to: VScreen) {
    previous.value = screen.value
    screen.value = to
}
