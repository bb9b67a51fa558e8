/*
 * Reads and writes one shared error state: the text shown comes from it, and the close button
 * writes an empty string back to it.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The error text with a close button that clears it (and so hides the banner). */
@Composable
internal fun ErrorBannerContent(error: MutableState<String>, lang: Language) {
    Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets a long error wrap in the remaining width, which keeps the close button
        // on screen.
        Text(error.value, Modifier.weight(1f), color = Color.White, fontSize = 11.sp)
        // The translated close text is set on the button's semantics so screen readers can
        // announce it.
        IconButton({ error.value = "" }, Modifier.semantics { contentDescription = T.s(lang, "close") }) { PerformanceCloseIcon() }
    }
}
