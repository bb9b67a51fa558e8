/*
 * Full-width filled "Refresh" button that forwards each click to the caller's onRefresh callback
 * and keeps no state.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable internal fun CoachV210RefreshButton(onRefresh: () -> Unit) = Button(onRefresh, modifier=Modifier.fillMaxWidth()) { Text("Refresh") }
