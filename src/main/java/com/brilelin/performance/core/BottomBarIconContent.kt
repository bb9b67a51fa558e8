/*
 * Draws the given vector as a bottom bar icon, passing no content description.
 */
package com.brilelin.performance.core

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

@Composable internal fun BottomBarIconContent(icon: ImageVector) { Icon(icon, contentDescription = null) }
