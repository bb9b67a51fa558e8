/*
 * Renders an edit icon followed by the translated "edit" label in upper case. The invoke operator
 * takes a RowScope, so an instance can serve as a button's content.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

class EditButtonLabel(
    private val lang: Language,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
        )
        // The leading space separates the text from the 17 dp icon, and Locale.ROOT keeps the
        // upper-casing independent of device locale.
        Text(
            text = " " + T.s(
                lang,
                "edit"
            ).uppercase(Locale.ROOT), fontSize = 10.sp
        )
    }
}
