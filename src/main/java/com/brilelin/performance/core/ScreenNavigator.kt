package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

/**
 * The returned callback captures both states and hands them to navigate on each navigation.
 */
fun screenNavigator(screen: MutableState<VScreen>, previousScreen: MutableState<VScreen>): (VScreen) -> Unit =
    { navigate(screen, previousScreen, it) }
