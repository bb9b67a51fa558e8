/*
 * Draws the filled Close icon with a null content description, so screen readers skip it and a
 * labelled parent must carry its meaning.
 */
package com.brilelin.performance.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun CloseIcon() {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
}
