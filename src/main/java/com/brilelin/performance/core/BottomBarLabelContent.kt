/*
 * Shows a bottom bar label as 9sp text, limited to one line.
 */
package com.brilelin.performance.core

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable internal fun BottomBarLabelContent(label: String) { Text(label, fontSize = 9.sp, maxLines = 1) }
