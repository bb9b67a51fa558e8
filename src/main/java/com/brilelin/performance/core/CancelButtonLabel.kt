/*
 * Button content showing the translated "cancel" text, upper-cased with Locale.ROOT so the result
 * does not vary by device locale.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.util.Locale

class CancelButtonLabel(
    private val lang: Language,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Text(T.s(lang, "cancel").uppercase(Locale.ROOT))
    }
}
