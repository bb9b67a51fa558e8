/*
 * Draws the filled Add icon with no content description, leaving its meaning to the surrounding
 * control.
 */
package com.brilelin.performance.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun AddIcon() {
    Icon(imageVector = Icons.Default.Add, contentDescription = null)
}

@Composable
fun AddIcon(lang: Language) {
    // Described as "new_workout" so screen readers announce the action, not the plus glyph.
    Icon(Icons.Default.Add, T.s(lang, "new_workout"))
}
