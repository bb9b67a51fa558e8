/*
 * Wraps TrainerFeedbackInboxV214 as a list item, passing it the backend, clients and accent plus
 * two lambdas that navigate to the clients and workouts screens.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class FeedbackInboxItem(
    private val backend: JohnixBackend,
    private val clients: List<ClientProfile>,
    private val accent: Color,
    private val go: (VScreen) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Argument order matters: the clients route is passed before the workouts route.
        TrainerFeedbackInboxV214(
            backend,
            clients,
            accent,
            { go(VScreen.CLIENTS) },
            { go(VScreen.WORKOUTS) },
        )
    }
}
