/*
 * Reads the current language from langState and gives Root a callback for changing the
 * language that updates both the on-screen state and the store.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

@Composable
internal fun AppContent(
    mode: AppMode,
    store: LocalStore,
    backend: JohnixBackend,
    mediaRepo: ExerciseMediaRepository,
    accent: Color,
    langState: MutableState<Language>
) {
    val lang = langState.value
    // remember(store) keeps one callback across recompositions until store changes, so
    // Root does not get a new lambda on each pass.
    Root(mode, store, backend, mediaRepo, lang, remember(store) { { newLanguage: Language -> langState.value = newLanguage; store.setLanguage(newLanguage) } }, accent)
}
