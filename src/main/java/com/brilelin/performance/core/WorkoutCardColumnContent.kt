/*
 * Lays out the body of a workout card. It shows a coloured state line, then either the plan's
 * cleaned title, a summary line and possibly a Start button, or a placeholder when there is no
 * plan. The state colour and whether the button appears both come from the completed, restDay and
 * inProgress flags. Tapping Start hands onStart a copy of the plan whose title has gone through
 * cleanWorkoutTitleV214, the same function used for the displayed title.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class WorkoutCardColumnContent(
    private val completed: Boolean,
    private val restDay: Boolean,
    private val accent: Color,
    private val state: String,
    private val plan: WorkoutPlan?,
    private val inProgress: Boolean,
    private val onStart: (WorkoutPlan)->Unit
) {
@Composable
fun ColumnScope.Content() { val stateColor = when {
        completed -> v210Green
        restDay -> v210Blue
        else -> accent
    }

    Column(
        Modifier.padding(11.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(state, color = stateColor, fontSize = 10.sp, fontWeight = FontWeight.Black)
        if (plan != null) {
            Text(cleanWorkoutTitleV214(plan.title), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(
                listOfNotNull(
                    plan.focus.takeIf { it.isNotBlank() },
                    "${estimateWorkoutMinutesV214(plan)} min",
                    "${plan.exercises.size} exercises"
                ).joinToString(" • "),
                color = v210Muted,
                fontSize = 9.sp
            )
            // Start appears only when the workout is not completed, not a rest day and not already
            // in progress.
            if (!completed && !restDay && !inProgress) {
                NewWorkoutCardButton(onStart,plan)
            }
        } else {
            Text(
                "Nothing scheduled for today",
                color = v210Muted,
                fontSize = 10.sp,
                modifier = Modifier.padding(top = 3.dp)
            )
        }
    }
}

// Starts the plan with its title cleaned up.
@Composable
private fun NewWorkoutCardButton(onStart: (WorkoutPlan)->Unit, plan: WorkoutPlan) {
    Button(
        onClick = { onStart(plan.copy(title = cleanWorkoutTitleV214(plan.title))) },
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp).height(42.dp)
    ) { Text("Start") }
}
}
