/*
 * Android entry activities for the two app modes. Each subclass fixes an AppMode, and the shared
 * onCreate builds that mode's store, the backend client and the media repository, then hands them
 * to AppContent under a dark theme.
 */
package com.brilelin.performance.core

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/** Builds the store, backend client and media repository of one app mode and shows the app. */
abstract class PerformanceActivity(private val mode: AppMode) : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val store = LocalStore(this, mode)
        // The backend starts with the stored session, or null if none was saved, before the first
        // composition.
        val backend = JohnixBackend(this).apply { session = store.session() }
        val mediaRepo = ExerciseMediaRepository(this)
        // The language state lives outside setContent and starts from the store's saved language.
        val langState = mutableStateOf(store.language())
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(primary = v210Gold, onPrimary = Color.Black, background = v210Dark, surface = v210Dark)) {
                AppContent(mode, store, backend, mediaRepo, v210Gold, langState)
            }
        }
    }
}

class TrainerActivity : PerformanceActivity(AppMode.TRAINER)

class ClientActivity : PerformanceActivity(AppMode.CLIENT)
