package com.brilelin.performance.core

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceIn
import kotlin.text.takeLast

/**
 * One editable row for a set: its number and rest, a weight stepper, reps and RIR fields, a set
 * timer, a done toggle and, in edit mode, a delete button. Every edit writes into set and then
 * calls onPersist.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ActiveSetRowV214(
    index: Int,
    set: SetEntry,

    lang: Language,

    units: String,

    accent: Color,

    now: Long,

    editMode: Boolean,

    canRemove: Boolean,

    onDone: () -> Unit,
    onPersist: () -> Unit,
    onDelete: () -> Unit
) {
    val unit = weightUnit(units)
    val stepKg = weightStepKg(units)
    // Rebuilt when set.weight or units change, so a new value or unit system replaces the text. A
    // zero weight shows as empty text, not "0.0".
    val weightCache = remember(set.weight, units) {
        mutableStateOf(if (set.weight == 0.0) "" else formatWeight(set.weight, units))
    }
    val repsCache = remember(set.reps) {
        mutableStateOf(if (set.reps == 0) "" else set.reps.toString())
    }
    // Unlike weight and reps, a zero RIR shows as "0" instead of an empty field.
    val rirCache = remember(set.rir) { mutableStateOf(set.rir.toString()) }
    val shape = RoundedCornerShape(8.dp)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        shape = shape,
        color = v210Panel2
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            Column(
                modifier = Modifier.width(28.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // index is zero-based, so the first set is labelled 1.
                Text(
                    "${index + 1}",
                    color = if (set.done) accent else Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black
                )
                Text("${set.rest}s", color = v210Muted, fontSize = 7.sp)
            }
            Surface(
                shape = RoundedCornerShape(7.dp),
                color = v210Dark,
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.12f))
            ) {
                // Weight stepper: tap to step down/up, long-press on minus clears the weight.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A tap steps down 5.0 in pounds or stepKg otherwise, never below 0.0; 20.0 lb
                    // becomes 15.0, and 3.0 lb becomes 0.0. A long press sets the weight to 0.0
                    // and empties the text.
                    Box(
                        modifier = Modifier
                            .width(25.dp)
                            .height(30.dp)
                            .combinedClickable(
                                onClick = {
                                    val current = set.weightValue(units)
                                    val next = if (unit == "lb") (current - 5.0).coerceAtLeast(0.0) else (current - stepKg).coerceAtLeast(0.0)
                                    set.setWeightValue(next, unit); set.weight = next
                                    weightCache.value = formatWeight(next, units); onPersist()
                                },
                                onLongClick = {
                                    set.setWeightValue(0.0, unit); set.weight = 0.0
                                    weightCache.value = ""; onPersist()
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("−", color = v210Red, fontSize = 12.sp, fontWeight = FontWeight.Black)
                    }
                    Column(modifier = Modifier.width(50.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // An empty cache, after a clear or for a zero weight, still reads as "0".
                        Text(
                            weightCache.value.ifBlank { "0" },
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black,
                            maxLines = 1
                        )
                        Text(unit, color = v210Muted, fontSize = 6.sp)
                    }
                    // Tap and long press both add one step, 5.0 in pounds or stepKg otherwise, and
                    // there is no upper limit here.
                    Box(
                        modifier = Modifier
                            .width(25.dp)
                            .height(30.dp)
                            .combinedClickable(
                                onClick = {
                                    val current = set.weightValue(units)
                                    val next = if (unit == "lb") current + 5.0 else current + stepKg
                                    set.setWeightValue(next, unit); set.weight = next
                                    weightCache.value = formatWeight(next, units); onPersist()
                                },
                                onLongClick = {
                                    val current = set.weightValue(units)
                                    val next = if (unit == "lb") current + 5.0 else current + stepKg
                                    set.setWeightValue(next, unit); set.weight = next
                                    weightCache.value = formatWeight(next, units); onPersist()
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("+", color = v210Green, fontSize = 12.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
            CompactNumberFieldV214(
                repsCache.value,
                { repsText1 ->
                    repsCache.value = repsText1
                    // Empty or non-numeric text stores 0 reps, while repsCache keeps the text as
                    // typed.
                    set.reps = repsText1.toIntOrNull() ?: 0
                    onPersist()
                },
                T.s(lang, "reps"),
                53.dp,
                KeyboardType.Number
            )
            CompactNumberFieldV214(
                rirCache.value,
                { rirText1 ->
                    rirCache.value = rirText1
                    // A number is clamped to 0..10, so "15" stores 10 and "-2" stores 0. Empty or
                    // non-numeric text stores 0. The field keeps the text as typed.
                    set.rir = rirText1.toIntOrNull()?.coerceIn(0, 10) ?: 0
                    onPersist()
                },
                "RIR",
                46.dp,
                KeyboardType.Number
            )
            Column(
                modifier = Modifier.width(34.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Pauses a running timer or starts a stopped one, then persists the new timer
                // state.
                IconButton(
                    onClick = { if (set.setTimerRunning) set.pauseSetTimer() else set.startSetTimer(); onPersist() },
                    modifier = Modifier.size(30.dp)
                ) {
                    Icon(
                        if (set.setTimerRunning) Icons.Default.Pause else Icons.Default.AccessTime,
                        contentDescription = null,
                        tint = if (set.setTimerRunning) v210Amber else Color.White,
                        modifier = Modifier.size(17.dp)
                    )
                }
                // The elapsed time shows only once it is above zero. Only the last five characters
                // of the clock text are kept, to fit the narrow column.
                if (set.setElapsedSeconds(now) > 0) Text(
                    secClock(set.setElapsedSeconds(now)).takeLast(5),
                    color = v210Muted,
                    fontSize = 7.sp
                )
            }
            FilledIconButton(
                onClick = onDone,
                modifier = Modifier.size(44.dp),
                colors = IconButtonDefaults.filledIconButtonColors(
                    containerColor = if (set.done) accent else Color(0xFF3A3F45),
                    contentColor = if (set.done) Color.Black else Color.White
                )
            ) {
                Icon(
                    if (set.done) Icons.Default.Done else Icons.Default.Check,
                    contentDescription = if (set.done) T.s(
                        lang,
                        "completed"
                    ) else T.s(lang, "mark_done")
                )
            }
            // The delete button is present only in edit mode.
            if (editMode) {
                IconButton(onClick = onDelete, modifier = Modifier.size(30.dp)) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = null,
                        tint = v210Red,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }
}
