/*
 * Collects an email and password and hands them to authenticate, which drives the shared loading,
 * error and session states. Both buttons call the same submit step and differ only in whether an
 * account is created. After authenticate finishes, a non-null session is written to the store and
 * to the backend client. Because session belongs to the caller, setting it is what takes the form
 * off screen. While loading is true, both buttons are disabled and the sign-in button shows a
 * spinner instead of its label.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Sign-in / create-account form shown while there is no session. A session returned by the
 * backend is stored, handed to the backend client and put into session.
 */
@Composable
internal fun Login(mode: AppMode, store: LocalStore, backend: JohnixBackend, lang: Language, accent: Color, session: MutableState<AuthSession?>) {
    val scope = rememberCoroutineScope()
    // Starts from the email of the stored session if there is one, and is empty otherwise.
    val email = remember { mutableStateOf(store.session()?.email ?: "") }
    val pw = remember { mutableStateOf("") }
    val show = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    // The email is trimmed but the password is sent exactly as typed; create is false for sign in
    // and true for sign up.
    fun submit(create: Boolean) = scope.launch {
        authenticate(create, backend, email.value.trim(), pw.value, lang, loading, error, session)
        // Runs after authenticate returns. If session is still null, nothing is saved and the form
        // stays.
        session.value?.let { store.saveSession(it); backend.session = it }
    }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically)) {
        Text(T.s(lang, "train_with_alex").uppercase(), color = accent, fontSize = 12.sp, fontWeight = FontWeight.Black)
        Text(T.s(lang, if (mode == AppMode.TRAINER) "trainer" else "client"), color = Color.White, fontSize = 25.sp, fontWeight = FontWeight.Black)
        Text(T.s(lang, "existing_anonincog"), color = v210Muted, fontSize = 11.sp)
        OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text(T.s(lang, "email")) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        OutlinedTextField(
            pw.value, { pw.value = it }, Modifier.fillMaxWidth(), label = { Text(T.s(lang, "password")) }, singleLine = true,
            visualTransformation = if (show.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = { IconButton({ show.value = !show.value }) { LoginPasswordIcon(lang, show) } }
        )
        // The error text appears only when it is non-blank, so an empty string hides it.
        if (error.value.isNotBlank()) Text(error.value, color = Color(0xFFFF7777), fontSize = 11.sp)
        // Disabling both buttons while loading keeps a second tap from starting another request
        // before the first one ends.
        val ready = !loading.value
        Button({ submit(false) }, Modifier.fillMaxWidth().height(46.dp), enabled = ready) {
            if (loading.value) CircularProgressIndicator(Modifier.size(18.dp), color = Color.Black, strokeWidth = 2.dp) else Text(T.s(lang, "sign_in"), fontWeight = FontWeight.Black)
        }
        OutlinedButton({ submit(true) }, Modifier.fillMaxWidth(), enabled = ready) { Text(T.s(lang, "sign_up")) }
    }
}
