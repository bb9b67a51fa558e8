/*
 * Draws the password visibility icon from show. When it is true you get the crossed-out eye and
 * the hide description, and when false the open eye and the show description. The icon only reads
 * show and never changes it.
 */
package com.brilelin.performance.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LoginPasswordIcon(lang: Language, show: MutableState<Boolean>) {
    Icon(
        imageVector = if (show.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
        contentDescription = if (show.value) T.s(lang, "hide_password") else T.s(lang, "show_password")
    )
}
