package com.brilelin.performance.core

/**
 * Extra catalog entries that ExerciseCatalog.all appends after its grouped ones. A name that a
 * group already lists keeps the group entry.
 */
object ExpandedExerciseCatalog {
    private fun entry(name: String, primary: String, secondary: List<String>, region: String, equipment: String, type: String) =
        ExerciseInfo(stableExerciseId(name), name, emptyList(), primary, secondary, region, equipment, type, false)

    fun all(): List<ExerciseInfo> = listOf(
        entry("Larsen Press", "Chest", listOf("Triceps", "Front delts"), "Upper body", "Barbell", "Press"),
        entry("Board Press", "Chest", listOf("Triceps"), "Upper body", "Barbell", "Press"),
        entry("Cable Crossover", "Chest", emptyList(), "Upper body", "Cable", "Fly"),
        entry("Muscle-up", "Lats", listOf("Triceps", "Chest"), "Upper body", "Pull-up bar / Rings", "Vertical pull"),
        entry("Commando Pull-up", "Lats", listOf("Biceps", "Core"), "Upper body", "Pull-up bar", "Vertical pull"),
        entry("Kroc Row", "Upper back", listOf("Lats", "Grip"), "Upper body", "Dumbbells", "Row"),
        entry("Yates Row", "Upper back", listOf("Lats", "Biceps"), "Upper body", "Barbell", "Row"),
        entry("Kelso Shrug", "Mid traps", listOf("Rear delts"), "Upper body", "Barbell / Dumbbells", "Shrug"),
        entry("Overhead Squat", "Quads", listOf("Glutes", "Shoulders", "Core"), "Lower body", "Barbell", "Squat"),
        entry("Anderson Squat", "Quads", listOf("Glutes"), "Lower body", "Barbell", "Squat"),
        entry("Kettlebell Deadlift", "Hamstrings", listOf("Glutes", "Erectors"), "Lower body", "Kettlebells", "Hinge"),
        entry("B-Stance Hip Thrust", "Glutes", listOf("Hamstrings"), "Lower body", "Barbell", "Hip extension"),
        entry("Split Squat", "Quads", listOf("Glutes"), "Lower body", "Dumbbells / Bodyweight", "Lunge / unilateral"),
        entry("Deficit Reverse Lunge", "Quads", listOf("Glutes", "Adductors"), "Lower body", "Dumbbells", "Lunge / unilateral"),
        entry("Viking Press", "Shoulders", listOf("Triceps"), "Upper body", "Landmine / Machine", "Overhead press"),
        entry("Behind-the-Neck Press", "Shoulders", listOf("Triceps"), "Upper body", "Barbell", "Overhead press"),
        entry("Cable Y Raise", "Side delts", listOf("Lower traps"), "Upper body", "Cable", "Raise"),
        entry("Cheat Curl", "Biceps", listOf("Forearms"), "Upper body", "Barbell", "Curl"),
        entry("Cross-Body Cable Triceps Extension", "Triceps", emptyList(), "Upper body", "Cable", "Extension"),
        entry("Plank Shoulder Tap", "Abs", listOf("Obliques", "Shoulders"), "Core", "Bodyweight", "Core"),
        entry("L-Sit", "Abs", listOf("Hip flexors", "Triceps"), "Core", "Bodyweight / Parallettes", "Core"),
        entry("Dragon Flag", "Abs", listOf("Core"), "Core", "Bench", "Core"),
        entry("Cable Lift", "Obliques", listOf("Trunk"), "Core", "Cable", "Rotation / anti-rotation"),
        entry("Zercher Carry", "Grip", listOf("Upper back", "Core"), "Full body", "Barbell", "Carry"),
        entry("Yoke Carry", "Grip", listOf("Traps", "Core", "Quads"), "Full body", "Yoke", "Carry"),
        entry("Push Jerk", "Lower-body power", listOf("Shoulders", "Triceps"), "Full body", "Barbell", "Power"),
        entry("Split Jerk", "Lower-body power", listOf("Shoulders", "Triceps"), "Full body", "Barbell", "Power"),
        entry("Shuttle Run", "Conditioning", listOf("Full body"), "Full body", "Bodyweight", "Conditioning"),
        entry("Pigeon Stretch", "Mobility", listOf("Hips", "Glutes"), "Mobility", "Bodyweight", "Mobility")
    )
}
