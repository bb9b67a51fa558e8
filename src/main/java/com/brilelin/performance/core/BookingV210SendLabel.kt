/*
 * Keeps the chosen language and draws the request label as a RowScope extension, for use inside a
 * row's content.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Upper-cased label of the request button. */
internal class BookingV210SendLabel(
    val lang: Language
) {
    @Composable
    fun RowScope.Content() {
        Text(T.s(lang, "request_session").uppercase())
    }
}
