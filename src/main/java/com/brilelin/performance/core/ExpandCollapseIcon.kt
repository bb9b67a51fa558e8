/*
 * Draws a 20 dp chevron that reflects whether the given ExerciseRun is collapsed, pointing down
 * when it is and up when it is not.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ExpandCollapseIcon(private val ex: ExerciseRun) {
    @Composable
    operator fun invoke() {
        // The null content description marks the icon as decorative for accessibility services.
        Icon(
            if (ex.collapsed) Icons.Default.ExpandMore else Icons.Default.ExpandLess,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
    }
}
