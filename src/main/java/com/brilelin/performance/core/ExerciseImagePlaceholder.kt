package com.brilelin.performance.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Shown in a thumbnail slot while no image has loaded (or none exists) for the exercise. */
@Composable
fun ExerciseImagePlaceholder(name: String, tint: Color, size: Dp) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(Icons.Default.FitnessCenter, contentDescription = name, tint = tint, modifier = Modifier.size(size))
    }
}
