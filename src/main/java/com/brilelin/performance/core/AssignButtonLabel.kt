/*
 * Renders a person-add icon followed by the translated "assign" label in upper case. The invoke
 * operator takes a RowScope, so an instance can serve as a button's content.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

class AssignButtonLabel(
    private val lang: Language,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(
            imageVector = Icons.Default.PersonAdd,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
        )
        // Locale.ROOT keeps the upper-casing the same on every device locale, and the leading
        // space separates the text from the 17 dp icon.
        Text(
            text = " " + T.s(
                lang,
                "assign"
            ).uppercase(Locale.ROOT), fontSize = 10.sp
        )
    }
}
