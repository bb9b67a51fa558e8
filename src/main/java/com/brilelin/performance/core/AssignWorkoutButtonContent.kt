/*
 * Fills a row-scoped button with a person-add icon and the localized assign-workout label in upper
 * case.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.AssignWorkoutButtonContent(lang: Language) {
    Icon(Icons.Default.PersonAdd, null)
    // The leading space keeps the label apart from the icon.
    Text(" ${T.s(lang, "assign_workout").uppercase()}")
}
