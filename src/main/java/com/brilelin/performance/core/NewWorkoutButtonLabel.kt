/*
 * Draws the new-workout button label inside a row: an 18 dp add icon, a 6 dp gap, then the text in
 * 10 sp.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

class NewWorkoutButtonLabel(
    private val lang: Language
) {
@Composable
fun RowScope.Content() { Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    // Locale.ROOT keeps the uppercasing the same on every device, so locale-specific case rules
    // never change the text.
    Text(T.s(lang, "new_workout").uppercase(Locale.ROOT), fontSize = 10.sp)
}
}
