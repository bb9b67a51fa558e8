/*
 * Renders a play icon with a label that depends on the plan's status. The invoke operator takes a
 * RowScope, so an instance can serve as a button's content.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

class StartButtonLabel(
    private val plan: WorkoutPlan,
    private val lang: Language,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        // A status of "completed" in any letter case, such as "Completed", gives the fixed text "
        // REPEAT". Any other status gives the translated "start_short" text, upper-cased with
        // Locale.ROOT.
        Text(
            text = if (plan.status.equals("completed", true)) " REPEAT" else " " + T.s(
                lang,
                "start_short",
            ).uppercase(Locale.ROOT),
            fontSize = 10.sp,
        )
    }
}
