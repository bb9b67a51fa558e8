/*
 * Click callback that passes the PlanExercise inside the captured ExerciseRun to
 * setFeedbackExercise, with no focus handling.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

internal class FeedbackExerciseAction(
    private val ex: ExerciseRun,
    private val feedbackExerciseState: MutableState<PlanExercise?>,
) : () -> Unit {
    override fun invoke() {
        setFeedbackExercise(feedbackExerciseState, ex.exercise)
    }
}
