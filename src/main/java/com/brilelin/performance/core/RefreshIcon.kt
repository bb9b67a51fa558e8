/*
 * Shows the default refresh icon, with the string T.s returns for lang and "refresh" as its
 * content description.
 */
package com.brilelin.performance.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun RefreshIcon(lang: Language) {
    Icon(Icons.Default.Refresh, T.s(lang, "refresh"))
}
