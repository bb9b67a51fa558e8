package com.brilelin.performance.core

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of a note text field, in the "notes" text of lang. */
@Composable
fun NoteFieldLabel(lang: Language) {
    Text(T.s(lang, "notes"))
}
