package com.brilelin.performance.core

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

@Composable
private fun InjuryPhotoDialogV214(injury: InjuryRecord, backend: JohnixBackend, onDismiss: () -> Unit) {
    // Keyed on the photo path, so a different injury starts again from null and shows the spinner
    // instead of the previous photo.
    var photoBytes by remember(injury.photoPath) { mutableStateOf<ByteArray?>(null) }
    var photoError by remember { mutableStateOf(false) }
    // Restarts the load whenever the path changes; a failure only flips the error flag, so
    // loading, loaded and failed become the three branches below.
    LaunchedEffect(injury.photoPath) {
        runCatching { backend.injuryPhotoBytes(injury.photoPath) }
            .onSuccess { photoBytes = it }
            .onFailure { photoError = true }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Icon(Icons.Filled.Close, null); Text("Close") } },
        title = { Text(injury.problemName) },
        text = {
            Box(Modifier.fillMaxWidth().heightIn(min = 180.dp, max = 520.dp), contentAlignment = Alignment.Center) {
                // Copied to a local so the null check smart-casts; delegated state can't be
                // smart-cast.
                val bytes = photoBytes
                if (bytes != null) {
                    // Decoded once per byte array, not on every recomposition. decodeByteArray
                    // returns null for undecodable data, and then nothing is drawn.
                    val bitmap = remember(bytes) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
                    if (bitmap != null) Image(bitmap.asImageBitmap(), injury.problemName, Modifier.fillMaxWidth(), contentScale = ContentScale.Fit)
                } else if (photoError) {
                    Text("Photo unavailable", color = v210Muted)
                } else {
                    CircularProgressIndicator()
                }
            }
        }
    )
}
