/*
 * Chooses the action label from the record's state: RESOLVE while the injury is active, REOPEN
 * otherwise.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.InjuryActionLabel(
    injury: InjuryRecord,
) {
    Text(text = if (injury.isActive) "RESOLVE" else "REOPEN")
}
