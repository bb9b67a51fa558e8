/*
 * Lists each string of choices as a menu item inside a column. On a tap, it writes that string
 * into the caller-owned selected state and resets the menu, result and error states that it shares
 * with the search code.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class DropdownChoicesContent(
    private val choices: List<String>,
    private val selected: MutableState<String>,
    private val menu: MutableState<Boolean>,
    private val result: MutableState<WorkoutVideoV2120?>,
    private val error: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Items appear in list order, and an empty list yields an empty menu.
        choices.forEach { choice ->
            DropdownMenuItem(
                text = { Text(choice, fontSize = 11.sp) },
                onClick = {
                    // Picking a new choice closes the menu and clears any previous search outcome
                    selected.value = choice
                    menu.value = false
                    result.value = null
                    error.value = ""
                },
            )
        }
    }
}
