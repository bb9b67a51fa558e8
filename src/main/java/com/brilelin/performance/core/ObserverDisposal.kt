/*
 * Effect disposal result that removes the given observer from the owner's lifecycle, so it stops
 * receiving events once disposed.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposal(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
