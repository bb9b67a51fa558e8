/*
 * Maps an exercise's movementCategory string to fixed coaching text through three read-only
 * extension properties on ExerciseInfo, each a `when` over the lowercased category. Nothing is
 * stored: every read re-evaluates the getter and builds a fresh list, so the properties can be
 * read in any order and hold no shared state. Categories are matched by exact text, so a name that
 * differs by spacing or wording gets each property's else branch. That branch is an empty list for
 * fallbackInstructions and mistakes, and a general baseline tip for tips.
 */
package com.brilelin.performance.core

/**
 * Gives three ordered instruction steps for each of 25 recognised categories, and an empty list
 * for any other, so callers should treat empty as "no fallback available". Several categories
 * share identical text: extension, grip / forearm and curl; rotation / anti-rotation and core;
 * rehab / prehab, raise and rear delt / shoulder health; press and overhead press; leg curl and
 * machine legs.
 */
val ExerciseInfo.fallbackInstructions: List<String>
    get() {
        // lowercase() is locale-independent, so "Hip Extension" and "hip extension" both reach the
        // same branch. "hip extension " with a trailing space, or "hip-extension", matches nothing
        // and returns emptyList().
        return when (movementCategory.lowercase()) {
            "hip extension" -> listOf("Set the ribs and pelvis before starting.","Drive through the hips and squeeze the glutes at the top.","Stop at hip extension rather than overextending the lower back.")
            "rotation / anti-rotation" -> listOf("Brace the trunk before moving.","Keep the ribs and pelvis controlled while producing or resisting rotation.","Use a range that does not require compensating through the lower back.")
            "conditioning" -> listOf("Choose an effort level that matches the session goal.","Keep movement mechanics controlled as breathing rises.","Reduce pace before technique breaks down.")
            "vertical pull" -> listOf("Start from a stable torso and controlled shoulder position.","Drive the elbows down while keeping the neck relaxed.","Return to the start under control without swinging.")
            "rehab / prehab" -> listOf("Use a load light enough to keep the shoulder and trunk controlled.","Move smoothly through a pain-free range.","Control the return and stop if the movement becomes a shrug or body swing.")
            "lunge / unilateral" -> listOf("Set a stable stance before the first rep.","Lower under control while keeping the working foot planted.","Drive through the working leg and keep the pelvis controlled.")
            "mobility" -> listOf("Move slowly into a comfortable range.","Breathe normally and avoid forcing painful end range.","Repeat controlled reps rather than bouncing.")
            "extension" -> listOf("Set the upper arm/wrist position before starting.","Move the target joint without using body momentum.","Control the eccentric and keep the wrist aligned.")
            "hip isolation" -> listOf("Use a stable pelvis and a range you can control.","Move from the hip rather than rotating the whole body.","Return slowly and keep tension on the target muscles.")
            "grip / forearm" -> listOf("Set the upper arm/wrist position before starting.","Move the target joint without using body momentum.","Control the eccentric and keep the wrist aligned.")
            "fly" -> listOf("Set the shoulder blades and keep a soft elbow bend.","Move the arms through a controlled arc until the chest is shortened.","Return slowly without forcing the shoulder into an uncomfortable stretch.")
            "row" -> listOf("Brace the torso before pulling.","Drive the elbows back toward the ribs while keeping the shoulders controlled.","Pause briefly, then return the load without using momentum.")
            "core" -> listOf("Brace the trunk before moving.","Keep the ribs and pelvis controlled while producing or resisting rotation.","Use a range that does not require compensating through the lower back.")
            "curl" -> listOf("Set the upper arm/wrist position before starting.","Move the target joint without using body momentum.","Control the eccentric and keep the wrist aligned.")
            "carry" -> listOf("Pick the load up with a braced trunk.","Walk tall with controlled steps and a strong grip.","Keep the torso from leaning or twisting as fatigue builds.")
            "hinge" -> listOf("Brace and keep the load close to the body.","Push the hips back while maintaining a controlled spine position.","Finish by driving the hips through rather than leaning backward.")
            "power" -> listOf("Use a load and setup that allow fast, technically clean movement.","Create force through the hips/trunk and move explosively.","Stop the set when speed or landing/control drops noticeably.")
            "press" -> listOf("Set a stable stance and brace before the first rep.","Lower the load under control through a comfortable range.","Press smoothly while keeping the working joints stacked and controlled.")
            "raise" -> listOf("Use a load light enough to keep the shoulder and trunk controlled.","Move smoothly through a pain-free range.","Control the return and stop if the movement becomes a shrug or body swing.")
            "squat" -> listOf("Brace before descending and keep pressure through the whole foot.","Descend through the deepest range you can control.","Stand by driving the floor away while keeping the trunk stable.")
            "overhead press" -> listOf("Set a stable stance and brace before the first rep.","Lower the load under control through a comfortable range.","Press smoothly while keeping the working joints stacked and controlled.")
            "rear delt / shoulder health" -> listOf("Use a load light enough to keep the shoulder and trunk controlled.","Move smoothly through a pain-free range.","Control the return and stop if the movement becomes a shrug or body swing.")
            "leg curl" -> listOf("Align yourself with the machine before loading the movement.","Move through a controlled comfortable range.","Avoid bouncing the stack and control the return.")
            "machine legs" -> listOf("Align yourself with the machine before loading the movement.","Move through a controlled comfortable range.","Avoid bouncing the stack and control the return.")
            "calf / ankle" -> listOf("Use a stable foot position and full comfortable ankle range.","Pause briefly at the shortened position.","Lower slowly instead of bouncing through the bottom.")
            else -> emptyList()
        }
    }

/**
 * Never returns an empty list: every branch, including else, yields exactly one tip. Categories
 * sharing a branch use commas, while rear delt / shoulder health repeats the rehab and mobility
 * text in its own branch. For example, "Hinge" lowercases to "hinge", has no branch here, and gets
 * the load-baseline tip.
 */
val ExerciseInfo.tips: List<String>
    get() = when (movementCategory.lowercase()) {
        "conditioning" -> listOf("Match pace and rest to the purpose of the workout.")
        "rehab / prehab", "mobility" -> listOf("Pain-free control matters more than load or range.")
        "grip / forearm", "carry" -> listOf("End the set before grip loss changes posture or safety.")
        "power" -> listOf("Prioritize speed and crisp technique over fatigue.")
        "rear delt / shoulder health" -> listOf("Pain-free control matters more than load or range.")
        else -> listOf("Use the last clean successful set as the baseline; reduce load if form breaks.")
    }

/**
 * Returns one mistake for listed categories and an empty list otherwise, so "conditioning",
 * "carry" or "core" yield nothing. The pulling group (vertical pull, row, raise) and the pressing
 * group (press, overhead press, fly) are separate branches with identical text, so editing one
 * leaves the other unchanged.
 */
val ExerciseInfo.mistakes: List<String>
    get() = when (movementCategory.lowercase()) {
        "rehab / prehab", "mobility" -> listOf("Forcing painful range instead of using controlled range.")
        "lunge / unilateral", "hinge", "squat" -> listOf("Adding load after position or balance has already broken down.")
        "power" -> listOf("Turning an explosive drill into slow fatigue work.")
        "vertical pull", "row", "raise" -> listOf("Using momentum or shrugging to finish reps that the target muscles can no longer control.")
        "press", "overhead press", "fly" -> listOf("Using momentum or shrugging to finish reps that the target muscles can no longer control.")
        else -> emptyList()
    }
