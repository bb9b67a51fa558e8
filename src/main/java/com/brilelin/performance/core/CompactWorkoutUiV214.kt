package com.brilelin.performance.core

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.withTimeoutOrNull

fun cleanWorkoutTitleV214(raw: String): String {
    var title = raw.trim()
    // Each pattern runs once, in list order, and the result is trimmed before the next one, so
    // "Push Day • Gym Chat" becomes "Push Day". A repeated suffix such as "Legs - Chat - Chat"
    // loses only the last one.
    workoutTitleSuffixesV214.forEach { regex -> title = title.replace(regex, "").trim() }
    // If stripping leaves nothing, as with "- chat", the trimmed raw text is kept so the title
    // never goes blank unless the input was.
    return title.ifBlank { raw.trim() }
}

private val workoutTitleSuffixesV214 = listOf(
    Regex("(?i)\\s*[•·|–—-]\\s*chat\\s+fitness\\s*$"),
    Regex("(?i)\\s*[•·|–—-]\\s*gym\\s+chat\\s*$"),
    Regex("(?i)\\s*[•·|–—-]\\s*coach\\s+chat\\s*$"),
    Regex("(?i)\\s*[•·|–—-]\\s*chat[- ]generated\\s*$"),
    Regex("(?i)\\s*[•·|–—-]\\s*chat\\s+workout\\s*$"),
    Regex("(?i)\\s*[•·|–—-]\\s*chat\\s*$")
)

/**
 * A blank exerciseId falls back to stableExerciseId(name), so media lookup still gets a key.
 */
private fun PlanExercise.metaV214(): ExerciseMeta = ExerciseMeta(
    exerciseId = exerciseId.ifBlank { stableExerciseId(name) },
    name = name,
    aliases = aliases,
    primaryMuscle = primaryMuscle,
    secondaryMuscles = secondaryMuscles,
    bodyRegion = bodyRegion,
    equipment = equipment,
    movementCategory = movementCategory,
    custom = custom
)

@Composable
fun ExerciseThumbnailV214(exercise: PlanExercise, mediaRepo: ExerciseMediaRepository, tint: Color, size: Dp = 54.dp) {
    var bitmap by remember(exercise.exerciseId, exercise.name) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(exercise.exerciseId, exercise.name) {
        // Clears the previous exercise's image so it never shows under a new exercise while
        // loading.
        bitmap = null
        // Media lookup and image download each give up after 3.5 s; failures leave the placeholder.
        val media = runCatching { withTimeoutOrNull(3_500) { mediaRepo.loadExerciseMedia(exercise.metaV214()) } }.getOrNull()
        val imageUrl = media?.imageUrl
        if (imageUrl.isNullOrBlank()) return@LaunchedEffect
        bitmap = runCatching { withTimeoutOrNull(3_500) { mediaRepo.loadImageBitmap(imageUrl) } }.getOrNull()
    }
    Surface(modifier = Modifier.size(size), shape = RoundedCornerShape(10.dp), color = v210Panel2) {
        when (val loaded = bitmap) {
            null -> ExerciseImagePlaceholder(exercise.name, tint, size = size - 16.dp)
            else -> Column(Modifier.fillMaxSize().padding(3.dp)) {
                Image(
                    bitmap = loaded.asImageBitmap(),
                    contentDescription = exercise.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxWidth().height(size - 12.dp).clip(RoundedCornerShape(8.dp))
                )
            }
        }
    }
}
