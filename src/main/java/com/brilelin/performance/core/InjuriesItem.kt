/*
 * Places the injuries editor content inside a section card with a fixed English title, passing the
 * edit callback and the shared injury list state through unchanged.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/** Injuries and limitations card wrapping the injuries editor content. */
@Composable
fun LazyItemScope.InjuriesItem(accent: Color, onInjuries: () -> Unit, injuries: MutableState<List<InjuryRecord>>) {
    ClientSectionV210("INJURIES & LIMITATIONS", accent) { InjuriesContent(onInjuries, injuries) }
}
