/*
 * Holds the shared colours as top-level values, so any screen in the package reads them directly
 * without passing a theme.
 */
package com.brilelin.performance.core

import androidx.compose.ui.graphics.Color

// The dark palette that the V210 screens share.
val v210Dark = Color(0xFF0E0E11)
val v210Panel = Color(0xFF1A1A1F)
val v210Panel2 = Color(0xFF25252C)
val v210Muted = Color(0xFF9C9CA6)
val v210Gold = Color(0xFFD4AF37)
val v210Green = Color(0xFF4CAF50)
val v210Red = Color(0xFFE05353)
val v210Amber = Color(0xFFFFB300)
val v210Blue = Color(0xFF4F8DF5)
val v210Danger = Color(0xFFFF5A5A)
