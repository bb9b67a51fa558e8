/*
 * Renders a lazy list item as a full-width, 42 dp button that calls onNew when tapped, with
 * NewWorkoutButtonLabel drawing its content.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class NewWorkoutButtonItem(
    private val onNew: ()->Unit,
    private val lang: Language
) {
@Composable
fun LazyItemScope.Content() { Button(
        onClick = onNew,
        modifier = Modifier.fillMaxWidth().height(42.dp)
    ) {
        // The Button's content lambda supplies the RowScope receiver that the label's Content
        // extension needs.
        NewWorkoutButtonLabel(lang).run {  Content()
        }
    }
}
}
