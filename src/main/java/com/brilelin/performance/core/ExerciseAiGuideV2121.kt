/*
 * Immutable holder for one exercise's coaching guide: summary and muscle text, ordered setup,
 * execution, cue and variation lists, image reference and source, a model string and a cached
 * flag, with data-class equality and copy().
 */
package com.brilelin.performance.core

data class ExerciseAiGuideV2121(
    val shortSummary: String,
    val primaryMuscle: String,
    val secondaryMuscles: List<String>,
    val whyTheseMusclesWork: String,
    val setup: List<String>,
    val execution: List<String>,
    val breathing: String,
    val tempo: String,
    val rangeOfMotion: String,
    val formCues: List<String>,
    val commonMistakes: List<String>,
    val safetyNotes: List<String>,
    val easierVariations: List<String>,
    val harderVariations: List<String>,
    val gripStanceNotes: String,
    val imageUrl: String,
    val imageSource: String,
    val model: String,
    val cached: Boolean
)
