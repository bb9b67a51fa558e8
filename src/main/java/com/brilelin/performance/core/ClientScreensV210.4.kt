package com.brilelin.performance.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

@Composable private fun ClientSectionV210(title: String, accent: Color, content: @Composable ColumnScope.() -> Unit) { Card(colors = CardDefaults.cardColors(containerColor = v210Panel)) { Column(Modifier.fillMaxWidth().padding(13.dp)) { Text(title, color = accent, fontSize = 12.sp, fontWeight = FontWeight.Black); content() } } }
@Composable fun ProfileDataFieldsV210(json: String, language: Language) {
    // The literal "null" is skipped here because it parses to a non-object.
    if (json.isBlank() || json == "null") return
    // Unparseable profile data shows nothing
    val root = remember(json) { runCatching { Json.parseToJsonElement(json).jsonObject }.getOrNull() } ?: return
    // First present key wins; arrays are joined from their primitive entries
    fun value(vararg keys: String): String {
        // A key that is present but holds JSON null still wins and yields "", so later aliases are
        // not consulted.
        val element = keys.firstNotNullOfOrNull { key -> root[key] } ?: return ""
        // Nested objects and non-primitive array entries are dropped, and an empty array gives "",
        // so that field stays hidden.
        return when (element) {
            is JsonPrimitive -> element.contentOrNull.orEmpty()
            is JsonArray -> element.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.joinToString(", ")
            else -> ""
        }
    }
    val experience = value("experience", "training_experience")
    val days = value("trainingDays", "training_days", "days_per_week")
    val minutes = value("sessionMinutes", "session_minutes")
    val equipment = value("equipment", "equipment_access")
    val height = value("heightCm", "height_cm")
    val weight = value("weightKg", "weight_kg")
    if (experience.isNotBlank()) Text("Experience: $experience", color = v210Muted, modifier = Modifier.padding(top = 4.dp))
    // The separator goes in only when days were written first; days "4" and minutes "60" give
    // "<label>: 4 days/week • 60 min/session".
    if (days.isNotBlank() || minutes.isNotBlank()) Text(buildString { if (days.isNotBlank()) append("${T.s(language, "train_tab")}: $days days/week"); if (minutes.isNotBlank()) { if (isNotEmpty()) append(" • "); append("$minutes min/session") } }, color = v210Muted, modifier = Modifier.padding(top = 4.dp))
    if (equipment.isNotBlank()) Text("${T.s(language, "equipment")}: $equipment", color = v210Muted, modifier = Modifier.padding(top = 4.dp))
    // Height "180" with no weight gives just "180 cm", with no separator.
    if (height.isNotBlank() || weight.isNotBlank()) Text(buildString { if (height.isNotBlank()) append("$height cm"); if (weight.isNotBlank()) { if (isNotEmpty()) append(" • "); append("$weight kg") } }, color = v210Muted, modifier = Modifier.padding(top = 4.dp))
}
/**
 * Matching ignores case, and any other source yields null.
 */
private fun assignmentSourceLabelV210(p: WorkoutPlan, lang: Language): String? = when (p.source.lowercase()) {
    "johnix_trainer", "johnix_app" -> T.s(lang, "train_with_john")
    "fitness_chat" -> T.s(lang, "gym_projects") + " • " + T.s(lang, "synced_plan")
    else -> null
}
