/*
 * Compose screens and dialogs that collect training feedback from clients and show open feedback
 * to the trainer. Each composable keeps its form in remembered state and sends it through the
 * backend from a coroutine launched on button press, showing the exception's message if the call
 * throws. The workout dialog and the inbox create MutableState holders and pass the holders
 * themselves, not their current values, to SubmitButton, NoteFieldItem, reloadFeedback and
 * TrainerFeedbackAcknowledgeAction. The private rows at the end are stateless: they take a value
 * and a change callback, and the caller owns the state.
 */
package com.brilelin.performance.core

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Post-workout feedback dialog; pain details appear only after the pain switch is turned on.
 */
@Composable
fun WorkoutFeedbackDialogV214(
    client: ClientProfile,
    plan: WorkoutPlan,
    workoutLogId: String,
    backend: JohnixBackend,
    accent: Color,
    onDone: () -> Unit
) {
    // Scope is tied to the dialog's composition, so a pending submit is cancelled if the dialog
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Each field keeps its holder in a val and a delegated var over it: the var serves local reads
    // and writes, the holder goes to SubmitButton. Defaults are feel 4, difficulty "good", energy
    // 4, no pain, pain score 1.
    val feelState = remember { mutableIntStateOf(4) }; var feel by feelState
    val difficultyState = remember { mutableStateOf("good") }; var difficulty by difficultyState
    val energyState = remember { mutableIntStateOf(4) }; var energy by energyState
    val painState = remember { mutableStateOf(false) }; var pain by painState
    val painAreaState = remember { mutableStateOf("") }; var painArea by painAreaState
    val painScoreState = remember { mutableIntStateOf(1) }; var painScore by painScoreState
    val addLimitationState = remember { mutableStateOf(false) }; var addLimitation by addLimitationState
    // Note has no delegate here; only NoteFieldItem and SubmitButton receive its holder.
    val noteState = remember { mutableStateOf("") }
    // busy and error are only read in this function; their holders go to SubmitButton.
    val busyState = remember { mutableStateOf(false) }; val busy by busyState
    val errorState = remember { mutableStateOf("") }; val error by errorState
    // Outside taps and back are ignored while busy, and Skip is disabled then too, so the dialog
    // cannot close mid-submit. SubmitButton takes sixteen positional arguments; noteState comes
    // before addLimitationState there, unlike the declaration order.
    AlertDialog(onDismissRequest = { if (!busy) onDone() }, title = { Text("Workout feedback") }, text = {
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 520.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { PlanTitle(plan, accent) }
            item { ScoreRowV214("Feel", feel, { feel = it }, accent) }
            item { DifficultyRow(difficulty) { difficulty = it } }
            item { ScoreRowV214("Energy", energy, { energy = it }, accent) }
            item { PainRow(pain) { pain = it } }
            // Switching pain off hides these rows but does not reset their values; SubmitButton
            // still receives those holders.
            if (pain) {
                item { PainAreaField(painArea) { painArea = it } }
                item { PainScoreRow(painScore) { painScore = it } }
                item { AddLimitationRow(addLimitation) { addLimitation = it } }
            }
            // Calls NoteField with the NoteFieldItem as receiver.
            item { NoteFieldItem(noteState).run { NoteField() } }
            // An empty string means no error, so the error row only exists after a failure.
            if (error.isNotBlank()) item { ErrorText(error) }
        }
    }, confirmButton = { SubmitButton(scope, backend, client, workoutLogId, plan, onDone, busyState, errorState, feelState, difficultyState, energyState, painState, painAreaState, painScoreState, noteState, addLimitationState) }, dismissButton = { TextButton(onClick = onDone, enabled = !busy) { Text("Skip") } })
}

/**
 * Per-exercise feedback dialog; the category key decides which extra fields show. Unlike the
 * workout dialog, Cancel stays enabled while sending.
 */
@Composable
fun ExerciseFeedbackDialogV214(
    client: ClientProfile,
    plan: WorkoutPlan,
    exercise: PlanExercise,
    backend: JohnixBackend,
    accent: Color,
    onDone: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Starts on the "technique_question" key, so the first chip shown as selected is that one, not
    // the first in the list.
    var category by remember { mutableStateOf("technique_question") }
    val noteState = remember { mutableStateOf("") }; val note by noteState
    var painArea by remember { mutableStateOf("") }
    var painScore by remember { mutableIntStateOf(1) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    // Each pair maps the stored key to the chip label; only the key leaves this dialog.
    val categories = listOf("too_easy" to "Too easy", "too_heavy" to "Too heavy", "pain" to "Pain / discomfort", "dislike" to "Don’t like this exercise", "equipment" to "Equipment unavailable", "technique_question" to "Technique question", "other" to "Other")
    AlertDialog(onDismissRequest = { if (!busy) onDone() }, title = { Text(exercise.name, fontWeight = FontWeight.Black) }, text = {
        LazyColumn(Modifier.heightIn(max = 500.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // Tapping a chip stores its key, for example "too_heavy", not its label.
            items(categories) { OptionChip(it, category, accent) { category = it.first } }
            // Pain fields show only for the "pain" key, yet painArea and painScore are passed to
            // clientFeedbackForExercise for every category.
            if (category == "pain") {
                item { PainAreaField(painArea) { painArea = it } }
                item { PainScoreRow(painScore) { painScore = it } }
            }
            item { NoteFieldItem(noteState).run { NoteField() } }
            if (error.isNotBlank()) item { ErrorText(error) }
        }
    }, confirmButton = {
        Button(onClick = {
            scope.launch {
                // Clears any earlier error before the new request so a stale message does not stay
                // up while sending.
                busy = true; error = ""
                // Success closes the dialog through onDone; failure keeps it open with the
                // exception's message, or a fixed fallback if that is null.
                runCatching { backend.submitTrainingFeedback(clientFeedbackForExercise(client, plan, exercise, category, note, painArea, painScore)) }.onSuccess { onDone() }.onFailure { error = it.localizedMessage ?: "Could not save feedback." }
                // Runs after either outcome, so SEND is enabled again after a failure.
                busy = false
            }
        }, enabled = !busy) { Text("SEND") }
    }, dismissButton = { TextButton(onClick = onDone) { Text("Cancel") } })
}

/**
 * Full-screen form for feedback not tied to one workout, with a category, a 1 to 5 rating and a
 * free-text message.
 */
@Composable
fun GeneralFeedbackScreenV214(
    client: ClientProfile,
    backend: JohnixBackend,
    accent: Color,
    onBack: () -> Unit
) {
    // System back goes to the same onBack as the top-left button.
    BackHandler(onBack = onBack)
    val scope = rememberCoroutineScope()
    // Category keys are "training", "program", "coach" and "app"; the default is "training" and it
    // is kept after a successful send.
    var category by remember { mutableStateOf("training") }
    var rating by remember { mutableIntStateOf(4) }
    var message by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ChevronRight, null) }
            Text("FEEDBACK", fontSize = 24.sp, fontWeight = FontWeight.Black)
        }
        Text("Send feedback to Alex or feedback about the app.", color = v210Muted, fontSize = 11.sp)
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            // weight(1f) gives the four chips equal width across the row.
            listOf("training" to "Training", "program" to "Program", "coach" to "Coach", "app" to "App").forEach { (key, label) -> FilterChip(selected = category == key, onClick = { category = key }, label = { Text(label, fontSize = 10.sp) }, modifier = Modifier.weight(1f)) }
        }
        ScoreRowV214("Rating", rating, { rating = it }, accent)
        // Shows five to ten lines, so a long message scrolls inside the field.
        OutlinedTextField(message, { message = it }, Modifier.fillMaxWidth().padding(top = 8.dp), label = { Text("Message") }, maxLines = 10, minLines = 5)
        // The same "Sent" prefix picks the colour: accent for success, red for any error message.
        if (status.isNotBlank()) Text(status, Modifier.padding(vertical = 6.dp), color = if (status.startsWith("Sent")) accent else Color(0xFFFF7777), fontSize = 11.sp)
        // Disabled while sending and while the message is blank, so whitespace-only text cannot be
        // sent.
        Button(onClick = {
            scope.launch {
                sending = true; status = ""
                // The result is always a status string: the success text if the call returns, else
                // the exception's message or a fallback.
                val result = runCatching { backend.submitTrainingFeedback(v214GeneralTrainingFeedback(client, category, rating, message)); "Sent. Alex can see this feedback in the trainer inbox." }.getOrElse { it.localizedMessage ?: "Could not send feedback." }
                // Only on success are message cleared and rating reset to 4; on failure the text
                // stays so the user can retry.
                status = result; sending = false; if (result.startsWith("Sent")) { message = ""; rating = 4 }
            }
        }, Modifier.fillMaxWidth().height(46.dp), enabled = !sending && message.isNotBlank()) { Text(if (sending) "SENDING…" else "SEND FEEDBACK") }
    }
}

/**
 * Trainer-side card listing open client feedback, with a dialog to reply to or resolve one item.
 */
@Composable
fun TrainerFeedbackInboxV214(
    backend: JohnixBackend,
    clients: List<ClientProfile>,
    accent: Color,
    onOpenClient: (ClientProfile) -> Unit,
    onModifyWorkout: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The holder, not the list, goes to reloadFeedback and the acknowledge action so they can
    // replace the list.
    val itemsState = remember { mutableStateOf<List<TrainingFeedbackV214>>(emptyList()) }; val items by itemsState
    // A non-null selection opens the reply dialog; setting it to null closes it.
    val selectedState = remember { mutableStateOf<TrainingFeedbackV214?>(null) }; var selected by selectedState
    // Shared by the dialog body and RESOLVE, so text typed in the dialog is sent with the resolve
    // call.
    val replyState = remember { mutableStateOf("") }; var reply by replyState
    var expanded by remember { mutableStateOf(false) }
    // Loads open feedback; a failed request leaves an empty list.
    suspend fun reload() {
        // Delegates to reloadFeedback with the items holder.
        reloadFeedback(backend, itemsState)
    }
    // Unit key runs the first load once per entry into composition; RESOLVE reloads again
    // afterwards.
    LaunchedEffect(Unit) { reload() }
    // Title falls back from exercise name to workout name to "Client feedback". SEND REPLY
    // swallows any failure, leaving the dialog open. RESOLVE marks the item "resolved" with the
    // current reply, then closes and reloads even if that call fails. An outside tap only closes
    // without saving.
    selected?.let { item ->
        AlertDialog(onDismissRequest = { selected = null }, title = { Text(item.exerciseName.ifBlank { item.workoutName.ifBlank { "Client feedback" } }, fontWeight = FontWeight.Black) }, text = { TrainerFeedbackInboxV214Item(item, accent, replyState, clients, onModifyWorkout, onOpenClient, selectedState)() }, confirmButton = { Button(onClick = { scope.launch { runCatching { TrainerFeedbackAcknowledgeAction(backend, item, replyState, selectedState, itemsState).run() } } }) { Text("SEND REPLY") } }, dismissButton = { TextButton(onClick = { scope.launch { runCatching { backend.updateTrainingFeedback(item.id, "resolved", reply) }; selected = null; reload() } }) { Text("RESOLVE") } })
    }
    // With no items the whole card is hidden, which is also the case before the first load ends or
    // after a failed load.
    if (items.isNotEmpty()) Card(colors = CardDefaults.cardColors(containerColor = v210Panel)) {
        Column(Modifier.fillMaxWidth().padding(10.dp)) {
            // The header row toggles the list; the count shows the full number of items even
            // though at most five rows show.
            Row(Modifier.fillMaxWidth().clickable { expanded = !expanded }, verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Feedback, null, tint = accent); Spacer(Modifier.width(7.dp)); Text("CLIENT FEEDBACK", color = accent, fontSize = 12.sp, fontWeight = FontWeight.Black); Spacer(Modifier.weight(1f)); Text(items.size.toString(), color = accent, fontWeight = FontWeight.Black); Spacer(Modifier.width(5.dp)); Icon(if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null, modifier = Modifier.size(18.dp))
            }
            // Only the first five items get a row.
            if (expanded) items.take(5).forEach { item ->
                val profile = clients.firstOrNull { it.id == item.clientId }
                // A divider goes above every row, including the first, separating it from the
                // header.
                HorizontalDivider(Modifier.padding(vertical = 5.dp), color = v210Panel2)
                // Seeds the reply field with the item's saved trainerReply before opening, so an
                // existing reply can be edited.
                Row(Modifier.fillMaxWidth().clickable { reply = item.trainerReply; selected = item }.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Pain wins over category: a pain item is red even if its category is
                    // "too_heavy". The "too_heavy" and "too_hard" keys are yellow; anything else
                    // is green.
                    val icon = if (item.pain) "🔴" else if (item.category == "too_heavy" || item.category == "too_hard") "🟡" else "🟢"; Text(icon, fontSize = 12.sp); Spacer(Modifier.width(6.dp))
                    // Fallbacks: "Client" when no profile matches clientId, and category with
                    // underscores as spaces, such as "too heavy", when exerciseName is blank. The
                    // second line uses the first ten characters of createdAt when the cleaned
                    // workout title is blank.
                    Column(Modifier.weight(1f)) { Text("${profile?.displayName ?: "Client"} — ${item.exerciseName.ifBlank { item.category.replace('_', ' ').ifBlank { "Feedback" } }}", fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1); Text(cleanWorkoutTitleV214(item.workoutName).ifBlank { item.createdAt.take(10) }, color = v210Muted, fontSize = 9.sp, maxLines = 1) }
                    Icon(Icons.Default.ChevronRight, null, modifier = Modifier.size(18.dp))
                }
            }
        }
    }
}

/**
 * Five buttons, 1 to 5; the one equal to value is highlighted, so a value outside that range
 * highlights none.
 */
@Composable
private fun ScoreRowV214(label: String, value: Int, onValue: (Int) -> Unit, accent: Color) { Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Text(label, Modifier.width(92.dp), fontSize = 12.sp, fontWeight = FontWeight.Bold); (1..5).forEach { n -> FilledTonalIconButton(onClick = { onValue(n) }, modifier = Modifier.size(38.dp).padding(2.dp), colors = IconButtonDefaults.filledTonalIconButtonColors(containerColor = if (value == n) accent.copy(alpha = .28f) else v210Panel2)) { Text(n.toString(), color = if (value == n) accent else Color.White, fontSize = 11.sp, fontWeight = FontWeight.Black) } } } }

/** Workout difficulty chips; the stored keys are "too_easy", "good" and "too_hard". */
@Composable
private fun DifficultyRow(value: String, onChange: (String) -> Unit) { Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) { listOf("too_easy" to "Too easy", "good" to "Good", "too_hard" to "Too hard").forEach { (key, label) -> FilterChip(selected = value == key, onClick = { onChange(key) }, label = { Text(label, fontSize = 10.sp) }, modifier = Modifier.weight(1f)) } } }

/**
 * The whole row is the toggle; passing null to the Switch makes it display-only, so one tap does
 * not toggle twice.
 */
@Composable
private fun PainRow(value: Boolean, onChange: (Boolean) -> Unit) { Row(Modifier.fillMaxWidth().toggleable(value, role = Role.Switch, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) { Text("Pain / discomfort", Modifier.weight(1f), fontSize = 12.sp, fontWeight = FontWeight.Bold); Switch(checked = value, onCheckedChange = null) } }

/**
 * singleLine keeps the pain area to one line.
 */
@Composable
private fun PainAreaField(value: String, onChange: (String) -> Unit) { OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text("Pain area") }, singleLine = true) }

/** Pain score from 0 to 10, stepped with the minus and plus buttons. */
@Composable
private fun PainScoreRow(value: Int, onChange: (Int) -> Unit) { Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Text("Pain score", Modifier.weight(1f), fontSize = 12.sp, fontWeight = FontWeight.Bold); TextButton(onClick = { onChange((value - 1).coerceIn(0, 10)) }) { Text("−") }; Text("$value/10", fontWeight = FontWeight.Black); TextButton(onClick = { onChange((value + 1).coerceIn(0, 10)) }) { Text("+") } } }

/**
 * Same row-toggle pattern as PainRow, with the Switch only showing the value.
 */
@Composable
private fun AddLimitationRow(value: Boolean, onChange: (Boolean) -> Unit) { Row(Modifier.fillMaxWidth().toggleable(value, role = Role.Switch, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) { Text("Add as limitation", Modifier.weight(1f), fontSize = 12.sp, fontWeight = FontWeight.Bold); Switch(checked = value, onCheckedChange = null) } }

/** One category chip; option is the stored key and the shown label. */
@Composable
private fun OptionChip(option: Pair<String, String>, selectedKey: String, accent: Color, onClick: () -> Unit) { FilterChip(selected = selectedKey == option.first, onClick = onClick, label = { Text(option.second, fontSize = 11.sp) }, modifier = Modifier.fillMaxWidth(), colors = FilterChipDefaults.filterChipColors(selectedContainerColor = accent.copy(alpha = .28f), selectedLabelColor = accent)) }
