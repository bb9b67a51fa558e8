/*
 * Draws the filled Info icon with no content description, so accessibility services treat it as
 * decorative.
 */
package com.brilelin.performance.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun InfoIconContent() {
    Icon(imageVector = Icons.Default.Info, contentDescription = null)
}
