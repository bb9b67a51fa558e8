/*
 * Supplies Row-scope content: a 17 dp swap icon followed by a 9 sp label built from T.s for lang
 * and the key "substitute".
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SubstituteButtonContent(private val lang: Language) {
    /**
     * The RowScope receiver means callers must invoke it inside a Row-like content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        Icon(
            Icons.Default.SwapHoriz,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
        )
        Text(" " + T.s(lang, "substitute"), fontSize = 9.sp)
    }
}
