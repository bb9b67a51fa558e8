package com.brilelin.performance.core

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Accessors for the text states held by the active set row inputs.
internal fun activeSetRowFirstInput(state: MutableState<String>): String {
    // Reading value during composition makes the caller recompose when it changes.
    return state.value
}

private fun activeSetRowSecondInput(state: MutableState<String>): String {
    return state.value
}

private fun activeSetRowThirdInput(state: MutableState<String>): String {
    return state.value
}

@Composable
private fun CompactNumberFieldV214(
    value: String,
    onValue: (String) -> Unit,
    label: String,
    width: Dp,
    keyboardType: KeyboardType
) {
    // The fixed 40dp height fits the 7sp label above the 12sp input. Single-line settings keep
    // long text from growing the box.
    Surface(
        modifier = Modifier
            .width(width)
            .height(40.dp),
        shape = RoundedCornerShape(7.dp),
        color = v210Dark,
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.12f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 4.dp, vertical = 2.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(label, color = v210Muted, fontSize = 7.sp, maxLines = 1)

            // The field shows only the value passed in, so typing has no effect unless onValue
            // writes the new text back to the caller's state. keyboardType only picks the keyboard
            // and filters nothing, so pasted text may be non-numeric.
            BasicTextField(
                value = value,
                onValueChange = onValue,
                singleLine = true,
                textStyle = androidx.compose.ui.text.TextStyle(
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                ),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

private fun setThumbnailBitmap(state: MutableState<Bitmap?>, bitmap: Bitmap?) {
    // Passing null clears the thumbnail.
    state.value = bitmap
}

/**
 * TextFieldValue holds selection and composition as well as text, so replacing it moves the cursor
 * to wherever the new value puts it.
 */
private fun setExerciseCardFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

internal fun updateActiveSetRowFirstInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun updateActiveSetRowSecondInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun updateActiveSetRowThirdInput(state: MutableState<String>, s: String) {
    state.value = s
}
