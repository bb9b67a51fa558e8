/*
 * Draws the standard close glyph with a null content description.
 */
package com.brilelin.performance.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun PerformanceCloseIcon() {
    // The caller must supply the accessible label, for example on the surrounding button.
    Icon(Icons.Default.Close, null)
}
