/*
 * Draws the filled Delete icon without a content description, tinted the same light red as the
 * remove-exercise content.
 */
package com.brilelin.performance.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun DeleteIcon() {
    Icon(imageVector = Icons.Default.Delete, contentDescription = null, tint = Color(0xFFFF7777))
}
