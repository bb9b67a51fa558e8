/*
 * Renders a full-width row holding two equal-weight buttons for the client detail list. The filled
 * button does not open anything itself; it only sets the shared assignDialog flag for other code
 * to read. The outlined button passes straight to the onBuildForClient callback.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ClientDetailActionsItem(
    private val trainerPlans: List<WorkoutPlan>,
    private val onBuildForClient: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val assignDialog: MutableState<Boolean>,
    private val lang: Language
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top
    ) {
        Button(
            onClick = { assignDialog.value = true },
            modifier = Modifier.weight(1f),
            enabled = trainerPlans.isNotEmpty() && !busy.value
        ) {
            AssignWorkoutButtonContent(lang)
        }
        OutlinedButton(onBuildForClient, modifier = Modifier.weight(1f)) {
            Icon(Icons.Default.Add, contentDescription = null)
            // The leading space separates the uppercased localized label from the add icon.
            Text(" ${T.s(lang, "build_for_client").uppercase()}")
        }
    }
}
