/*
 * Draws one compact outlined shortcut button with a tinted icon, a 4.dp gap and a single-line
 * label inside a fixed 36.dp height, and hands the click straight to the caller.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.PaddingValues

/** A small shortcut button of the home screen; the three in a row share its width equally. */
@Composable
fun RowScope.SecondaryHomeActionV214(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    // A horizontal padding of 6.dp, smaller than the button's default, leaves more of the narrow
    // weighted slot for the icon and label.
    OutlinedButton(onClick, Modifier.weight(1f).height(36.dp), contentPadding = PaddingValues(horizontal = 6.dp)) {
        Icon(icon, null, Modifier.size(14.dp), tint = color)
        Spacer(Modifier.width(4.dp))
        // maxLines = 1 keeps every button at the same height: a long label is cut off instead of
        // wrapping.
        Text(label, color = color, fontSize = 9.sp, maxLines = 1)
    }
}
