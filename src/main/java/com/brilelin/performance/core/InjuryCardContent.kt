/*
 * Renders one injury record as a card and routes its button taps back into MutableState holders
 * and backend actions that the caller owns. The header shows the body area, side and problem name
 * beside a status pill, and optional detail lines follow only when their fields have text. The
 * photo, edit and coach-note buttons hand the record to the viewingPhoto, editing and coachEditing
 * holders. The toggle and delete actions share scope, backend, client, busy, message and injuries.
 * Build the instance, then call it inside a composition.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// Card body for a single injury record on the injuries screen.
internal class InjuryCardContent(
    private val injury: InjuryRecord,
    private val trainerMode: Boolean,
    private val viewingPhoto: MutableState<InjuryRecord?>,
    private val scope: CoroutineScope,
    private val backend: JohnixBackend,
    private val client: ClientProfile,
    private val editing: MutableState<InjuryRecord?>,
    private val coachEditing: MutableState<InjuryRecord?>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val injuries: MutableState<List<InjuryRecord>>,
) {
    /**
     * Because invoke is an operator, the instance can be called like a composable function, as in
     * InjuryCardContent(...)(). It must run inside a composition because it uses remember.
     */
    @Composable
    operator fun invoke() {
        Column(
            Modifier.padding(12.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight of 1f lets the text column take all the width the status pill leaves,
                // so long names wrap rather than push the pill off the card.
                Column(
                    Modifier.weight(1f)
                ) {
                    Text(injury.bodyArea + " • " + injury.side, fontWeight = FontWeight.Black)
                    Text(injury.problemName, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                // The pill colour follows isActive alone and not the status text: an active record
                // gets gold text on gold at 14% alpha, and any other record gets the same
                // treatment in green.
                Surface(
                    shape = CircleShape,
                    color = (if (injury.isActive) v210Gold else v210Green).copy(alpha = .14f)
                ) {
                    Text(
                        injury.status,
                        color = if (injury.isActive) v210Gold else v210Green,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                }
            }
            // For painLevel 6 the line starts "Pain 6/10 • " and then repeats the status text
            // already shown in the pill.
            Text("Pain " + injury.painLevel + "/10" + " • " + injury.status, color = v210Muted, fontSize = 10.sp, modifier = Modifier.padding(top = 4.dp))
            // Each optional line appears only when its field is not blank, so an empty or
            // whitespace-only value adds no row or padding.
            if (injury.dateStarted.isNotBlank()) Text("Started " + injury.dateStarted, color = v210Muted, fontSize = 9.sp)
            if (injury.aggravatingMovements.isNotBlank()) Text("Aggravates: " + injury.aggravatingMovements, modifier = Modifier.padding(top = 5.dp))
            if (injury.exercisesToAvoid.isNotBlank()) Text("Avoid: " + injury.exercisesToAvoid, color = v210Gold, modifier = Modifier.padding(top = 3.dp))
            if (injury.notes.isNotBlank()) Text(injury.notes, color = v210Muted, fontSize = 10.sp, modifier = Modifier.padding(top = 4.dp))
            if (injury.trainingRestrictions.isNotBlank()) Text("Training restriction: " + injury.trainingRestrictions, color = Color(0xFFFFB35C), fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 5.dp))
            // Coaching notes stay hidden outside trainer mode even when the record holds them.
            if (trainerMode && injury.coachingNotes.isNotBlank()) Text("Coach: " + injury.coachingNotes, color = v210Muted, fontSize = 10.sp, modifier = Modifier.padding(top = 3.dp))
            // remember(injury) keeps one callback object across recompositions and builds a new
            // one only when the record changes.
            if (injury.photoPath.isNotBlank()) TextButton(onClick = remember(injury) { OpenInjuryPhoto(injury, viewingPhoto) }) { Text("View injury photo") }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // Every button has a weight of 1f, so two buttons split the row in halves, or
                // three in thirds when trainer mode adds Coach note.
                OutlinedButton(onClick = remember(injury) { EditInjury(injury, editing) }, modifier = Modifier.weight(1f)) { Text("Edit") }
                if (trainerMode) OutlinedButton(onClick = remember(injury) { CoachEditInjury(injury, coachEditing) }, modifier = Modifier.weight(1f)) { Text("Coach note") }
                // The cached callback is rebuilt when scope, backend, injury or client changes.
                // The busy, message and injuries holders are not keys.
                Button(onClick = remember(scope, backend, injury, client) { InjuryToggleAction(scope, backend, injury, busy, message, client, injuries) }, modifier = Modifier.weight(1f)) {
                    // The label names what the tap does (resolve an active record, reopen another);
                    // the same callback toggles either way.
                    InjuryActionLabel(injury)
                }
            }
            // Deleting reloads the list through the same busy, message and list holders.
            TextButton(onClick = { deleteInjury(scope, backend, injury, busy, message, client, injuries) }) { Text("Delete", color = v210Danger) }
        }
    }
}
