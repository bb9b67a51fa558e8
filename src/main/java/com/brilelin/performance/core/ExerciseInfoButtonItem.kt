/*
 * Renders, within a lazy list item, an outlined full-width button that opens a wger.de exercise
 * search for the exercise name in a Custom Tab, followed by a small muted reference note. The
 * click handler builds the search URL from the encoded name and launches it, ignoring any failure.
 */
package com.brilelin.performance.core

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import java.net.URLEncoder

/** Full-width button that searches the exercise on wger.de, followed by the external reference note. */
@Composable
fun LazyItemScope.ExerciseInfoButtonItem(exercise: ExerciseInfo, context: Context, lang: Language) {
    // The click only launches a browser search; it does not change any app state.
    OutlinedButton(
        onClick = { openExerciseSearch(exercise, context) },
        modifier = Modifier.fillMaxWidth(),
    ) { ExerciseInfoV210OpenButton(lang) }
    Text(T.s(lang, "external_reference_note"), color = v210Muted, fontSize = 9.sp)
}

private fun openExerciseSearch(info: ExerciseInfo, context: Context) {
    // Form encoding turns spaces into plus signs, so "Bench Press" becomes "Bench+Press" and the
    // name stays a single query value.
    val encoded = URLEncoder.encode(info.name, "UTF-8")
    val uri = Uri.parse("https://wger.de/en-gb/exercise/overview/?search=$encoded")
    // Launch failures are ignored.
    runCatching { CustomTabsIntent.Builder().build().launchUrl(context, uri) }
}
