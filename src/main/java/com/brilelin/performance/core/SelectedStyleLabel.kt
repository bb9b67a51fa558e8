/*
 * Fills the style dropdown's anchor row with the value from the caller's state, so any change to
 * that state redraws the label.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

/** Label of the style dropdown: the picked workout style and an arrow. */
@Composable
internal fun RowScope.SelectedStyleLabel(selected: MutableState<String>) {
    // weight(1f) lets the text take all the free width, which pushes the arrow to the row's end.
    Text(selected.value, Modifier.weight(1f), fontSize = 11.sp)
    Icon(Icons.Default.ArrowDropDown, null)
}
