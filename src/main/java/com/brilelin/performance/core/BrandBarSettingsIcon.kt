/*
 * Shows the default settings icon, whose content description comes from T.s with lang and
 * "settings".
 */
package com.brilelin.performance.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable internal fun BrandBarSettingsIcon(lang: Language) { Icon(Icons.Default.Settings, T.s(lang, "settings")) }
