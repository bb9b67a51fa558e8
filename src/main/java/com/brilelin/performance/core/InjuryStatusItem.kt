/*
 * Lets the user choose a status from a fixed list through a button that opens a dropdown menu.
 * Both the menu's open flag and the chosen status live in caller-owned states, which the button
 * and menu read and write.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
internal fun InjuryStatusItem(
    statusMenu: MutableState<Boolean>,
    status: MutableState<String>,
) {
    Box(contentAlignment = Alignment.TopStart) {
        OutlinedButton(
            onClick = { statusMenu.value = true },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Shows whatever string the caller put in status, even one outside the five options.
            Text(status.value)
        }
        DropdownMenu(
            expanded = statusMenu.value,
            onDismissRequest = { statusMenu.value = false },
        ) {
            listOf("active", "improving", "stable", "worsening", "resolved").forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        status.value = option
                        statusMenu.value = false
                    },
                )
            }
        }
    }
}
