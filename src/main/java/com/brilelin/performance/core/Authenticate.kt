/*
 * Runs sign-up or sign-in against the backend and reports the outcome through three Compose
 * states: loading marks the call in flight, error holds any message, and session holds the result.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

internal suspend fun authenticate(
    create: Boolean, backend: JohnixBackend, email: String, pw: String, lang: Language,
    loading: MutableState<Boolean>, error: MutableState<String>, session: MutableState<AuthSession?>
) {
    // Cleared in finally, so loading returns to false even when the backend throws.
    loading.value = true
    error.value = ""
    try {
        val s = if (create) backend.signUp(email, pw) else backend.signIn(email, pw)
        session.value = s
        // No session yet means the account still has to confirm its e-mail address
        if (session.value == null) {
            error.value = T.s(lang, "confirm_email")
        }
    } catch (e: Exception) { error.value = e.vCleanError() }
    finally { loading.value = false }
}
