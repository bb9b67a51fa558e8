/*
 * Inserts a fixed 12 dp gap as an item in a lazy list.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.WorkoutScreensSpacer() {
    // Only height is set, so the gap is vertical whatever the list's orientation and takes no
    // width.
    Spacer(Modifier.height(12.dp))
}
