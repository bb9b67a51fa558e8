/*
 * Icon content that reads expanded.value during composition, so the icon recomposes whenever that
 * state changes.
 */
package com.brilelin.performance.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ExpandIconContent(
    private val expanded: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        // Shows ExpandLess while expanded is true and ExpandMore while it is false.
        Icon(
            imageVector = if (expanded.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            contentDescription = null,
        )
    }
}
