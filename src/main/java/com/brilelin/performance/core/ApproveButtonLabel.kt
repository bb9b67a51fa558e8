/*
 * Renders the approve button's caption as a Text in a row: the string T.s returns for lang and
 * "approve", upper-cased.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Upper-cased label of the approve button. */
internal class ApproveButtonLabel(
    val lang: Language
) {
    @Composable
    fun RowScope.Content() {
        Text(
            T.s(lang, "approve").uppercase()
        )
    }
}
