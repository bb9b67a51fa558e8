/*
 * Reads loosely typed JSON into workout models and derives workout statistics. Small JsonObject
 * readers supply defaults for absent values, and toPlan relies on them to build a WorkoutPlan with
 * per-exercise fallbacks. The other functions serialize a run's watch metrics and compute volume
 * and record stats from completed sets, with statsFor taking its one-rep-max estimate from
 * epley1Rm.
 */
package com.brilelin.performance.core

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

// ── JSON helpers ────────────────────────────────
fun JsonObject.str(k: String) = this[k]?.jsonPrimitive?.contentOrNull ?: ""
/**
 * Each reader returns its default when the key is missing, JSON null or not parsable as the type,
 * so "sets": "x" gives 3 in toPlan; an object or array stored under the key makes jsonPrimitive
 * throw instead.
 */
fun JsonObject.int(k: String, def: Int = 0) = this[k]?.jsonPrimitive?.intOrNull ?: def
fun JsonObject.long(k: String, def: Long = 0L) = this[k]?.jsonPrimitive?.longOrNull ?: def
fun JsonObject.bool(k: String, def: Boolean = false) = this[k]?.jsonPrimitive?.booleanOrNull ?: def
/**
 * Returns the element's JSON text, so a string value keeps its quotes and "a" comes back as
 * "\"a\"".
 */
fun JsonObject.raw(k: String) = this[k]?.toString() ?: ""

/** Local ids have the form local:<slug>. */
fun stableExerciseId(name: String): String =
    "local:" + name.lowercase().trim().replace(Regex("[^a-z0-9]+"), "-").trim('-')

/**
 * With client false, clientId stays null even when client_id is present in the object.
 */
fun JsonObject.toPlan(client: Boolean = false): WorkoutPlan {
    // A missing or non-array exercises value yields a plan with no exercises rather than an error.
    val arr: JsonArray = (this["exercises"] as? JsonArray) ?: JsonArray(emptyList())
    val exs = arr.mapNotNull { el ->
        val o = el as? JsonObject ?: return@mapNotNull null
        // rawName feeds both name and the fallback id, so "Bench Press" without an exerciseId gets
        // local:bench-press.
        val rawName = o.str("name")
        // Defaults are 3 sets, 90 rest and reps "8-12" when blank; null entries inside aliases and
        // secondaryMuscles are dropped.
        PlanExercise(
            name = rawName,
            sets = o.int("sets", 3),
            reps = o.str("reps").ifBlank { "8-12" },
            rest = o.int("rest", 90),
            target = o.str("target"),
            cue  = o.str("cue"),
            groupId = o.str("groupId"),
            groupType = o.str("groupType"),
            exerciseId = o.str("exerciseId").ifBlank { stableExerciseId(rawName) },
            aliases = (o["aliases"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList(),
            primaryMuscle = o.str("primaryMuscle"),
            secondaryMuscles = (o["secondaryMuscles"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull }
                ?: emptyList(),
            bodyRegion = o.str("bodyRegion"),
            equipment = o.str("equipment"),
            movementCategory = o.str("movementCategory"),
            custom = o.bool("custom"),
            warmupPct = o.str("warmupPct"), tempo = o.str("tempo"), intensity = o.str("intensity"), maxWorkingPct = o.str("maxWorkingPct"),
            tips = o.str("tips"), coaching = o.str("coaching"), safetyNotes = o.str("safetyNotes"), laneTag = o.str("laneTag"),
        )
    }
    // Missing top-level keys become empty strings; the date is read from workout_date and the
    // title passes through cleanWorkoutTitleV214.
    return WorkoutPlan(
        id = str("id"),
        title = cleanWorkoutTitleV214(str("title")),
        focus = str("focus"),
        notes = str("notes"),
        exercises = exs,
        date = str("workout_date"),
        clientId = if (client) str("client_id") else null,
        source = str("source"),
        status = str("status"),
    )
}


/** Builds the run's watch metrics as a JSON object. */
fun WorkoutRun.watchMetricsJson(): JsonObject = buildJsonObject {
    put("current_heart_rate_bpm", watchHeartRate)
    put("average_heart_rate_bpm", watchAverageHeartRate)
    put("max_heart_rate_bpm", watchMaxHeartRate)
    put("calories_kcal", watchCalories)
    put("heart_rate_samples", watchHeartRateSamples)
    // Derived rather than stored: true when any heart-rate sample or any calories exist, so 0
    // samples with 12 kcal still counts as connected.
    put("watch_connected", watchHeartRateSamples > 0 || watchCalories > 0)
}


/**
 * Only done sets count, but unlike statsFor zero weight or reps are not excluded; 100 × 5 plus 80
 * × 8 gives 1140.
 */
fun WorkoutRun.totalVolume(): Double =
    exercises.sumOf { it.sets.filter(SetEntry::done).sumOf { s -> s.weight * s.reps } }


/** Recompute PR/volume stats from completed sets. `hist` carries the prior history (0s if none). */
fun statsFor(sets: List<SetEntry>, hist: ExerciseStats = ExerciseStats()): ExerciseStats {
    // A done bodyweight set with weight 0 is excluded here, so it cannot raise repPr.
    val ok = sets.filter { it.done && it.weight > 0 && it.reps > 0 }
    // PR fields never fall below hist. totalVolume counts only these sets and is 0 when none
    // qualify.
    return ExerciseStats(
        estimated1Rm  = maxOf(hist.estimated1Rm, ok.maxOfOrNull { epley1Rm(it.weight, it.reps) } ?: 0.0),
        weightPr      = maxOf(hist.weightPr, ok.maxOfOrNull { it.weight } ?: 0.0),
        repPr         = maxOf(hist.repPr, ok.maxOfOrNull { it.reps } ?: 0),
        bestSetVolume = maxOf(hist.bestSetVolume, ok.maxOfOrNull { it.weight * it.reps } ?: 0.0),
        totalVolume = ok.sumOf { it.weight * it.reps },
    )
}

/** Epley one-rep-max estimate; collapses to the entered weight at one rep or fewer. */
fun epley1Rm(w: Double, r: Int): Double = if (r <= 1) w else w * (1 + r / 30.0)
