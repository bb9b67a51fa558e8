/*
 * Creates or updates an injury record from an edit payload: it uploads a new photo if one was
 * chosen, saves the record, and in trainer mode re-saves existing coach notes, then closes the
 * editor and reloads the list. The busy flag is always cleared, and exceptions become a user
 * message.
 */
package com.brilelin.performance.core

import androidx.compose.runtime.MutableState

internal suspend fun saveInjuryEdit(
    payload: InjuryEditPayloadV214,
    backend: JohnixBackend,
    client: ClientProfile,
    editTarget: InjuryRecord?,
    trainerMode: Boolean,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    creating: MutableState<Boolean>,
    editing: MutableState<InjuryRecord?>,
    injuries: MutableState<List<InjuryRecord>>
) {
    busy.value = true; message.value = ""
    try {
        // A new photo URI is uploaded; otherwise the existing photo path is kept, or an empty
        // string is used when creating.
        val uploadedPhotoPath = payload.photoUri?.let { backend.uploadInjuryPhoto(client.id, it) } ?: editTarget?.photoPath.orEmpty()
        // Any status other than "resolved", including unexpected values, marks the injury active.
        val activeForUi = payload.status != "resolved"
        val injury = backend.saveInjury(
            InjuryRecord(
                editTarget?.id.orEmpty(),
                client.id,
                payload.bodyArea,
                payload.side,
                payload.problemName,
                payload.painLevel,
                payload.dateStarted,
                payload.status,
                payload.aggravating,
                payload.avoid,
                payload.notes,
                uploadedPhotoPath,
                activeForUi,
                coachingNotes = editTarget?.coachingNotes.orEmpty(),
                trainingRestrictions = editTarget?.trainingRestrictions.orEmpty()
            )
        )
        // Coach notes are stored separately and must be re-saved against the saved record's id.
        if (trainerMode && editTarget != null && (editTarget.coachingNotes.isNotBlank() || editTarget.trainingRestrictions.isNotBlank())) {
            backend.saveInjuryCoachNote(injury.id, editTarget.coachingNotes, editTarget.trainingRestrictions)
        }
        // Both create and edit modes are cleared, whichever one was open.
        creating.value = false; editing.value = null
        injuriesScreenV214Refresh(backend, client, injuries)
        message.value = "Saved ✓"
    } catch (e: Exception) { message.value = vCleanError(e) } finally { busy.value = false }
}
