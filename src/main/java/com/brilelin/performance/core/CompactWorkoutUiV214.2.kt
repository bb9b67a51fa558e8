package com.brilelin.performance.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A tappable card with a thumbnail, the exercise name, and its muscle and equipment line.
@Composable
fun ExerciseSearchCardV214(exercise: ExerciseInfo, mediaRepo: ExerciseMediaRepository, accent: Color, onClick: () -> Unit) {
    // The conversion reruns only when the id changes, so edits to other fields of an exercise with
    // the same id keep the earlier plan exercise.
    val planExercise = remember(exercise.id) { exercise.toPlanExercise() }
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = v210Panel)
    ) {
        Row(modifier = Modifier.padding(horizontal = 9.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            ExerciseThumbnailV214(planExercise, mediaRepo, accent, 52.dp)
            Spacer(Modifier.width(8.dp))
            // The column takes the leftover width, keeping the chevron at the right edge.
            Column(Modifier.weight(1f)) {
                Text(exercise.name, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1)
                // Blank fields are dropped so no stray separator shows, e.g. "Chest • Barbell", or
                // just "Chest" when equipment is blank; both blank gives empty text.
                Text(listOf(exercise.primaryMuscle, exercise.equipment).filter { it.isNotBlank() }.joinToString(" • "), color = v210Muted, fontSize = 10.sp, maxLines = 1)
            }
            // A null description makes accessibility services skip the icon.
            Icon(Icons.Filled.ChevronRight, contentDescription = null)
        }
    }
}
