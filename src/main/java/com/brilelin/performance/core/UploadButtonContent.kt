/*
 * Fills an upload button with a camera icon, a 6.dp gap and the translated upload text in
 * capitals, laid out in the button's own row.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Label of the upload button: a camera icon and the upper-cased "upload" text. */
@Composable
fun RowScope.UploadButtonContent(lang: Language) {
    Icon(Icons.Default.Videocam, null)
    Spacer(Modifier.width(6.dp))
    // Kotlin's uppercase() ignores the device locale, so the translated text is capitalised the
    // same way on every device.
    Text(T.s(lang, "upload").uppercase())
}
