/*
 * Emits the content of an external-link button: a 16 dp open-in-new icon, a 5 dp gap, then a 10 sp
 * uppercase label. Being a RowScope extension, it can only be called inside a Row, which places
 * the three children side by side.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.HomeDiscoveryV2120OpenYoutubeButton() {
    // The null content description marks the icon as decorative, so screen readers announce only
    // the text label.
    Icon(
        Icons.Default.OpenInNew,
        null,
        modifier = Modifier.size(16.dp)
    )

    // A fixed width gap keeps the icon from touching the label.
    Spacer(Modifier.width(5.dp))

    Text(
        "OPEN ON YOUTUBE",
        fontSize = 10.sp
    )
}
