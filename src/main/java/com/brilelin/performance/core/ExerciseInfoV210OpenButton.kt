/*
 * Supplies row content, such as a button's label slot: an open-in-browser icon with no content
 * description, followed by the uppercased external_reference text.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ExerciseInfoV210OpenButton(lang: Language) {
    Icon(Icons.Default.OpenInBrowser, contentDescription = null)
    // The leading space separates the label from the icon because no spacer is used.
    Text(" " + T.s(lang, "external_reference").uppercase())
}
