package com.brilelin.performance.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file shows part of the top-level functions of ClientScreensV210.kt: state readers and writers
// for the injuries screen, a refresh that loads injury records, and the submit handlers that
// launch saves in a coroutine scope. The other parts hold the remaining functions.
// Used here, declared in other parts:
//   private fun storeInjuries(state: MutableState<List<InjuryRecord>>, list: List<InjuryRecord>)
private fun readFirstFlag(value: MutableState<Boolean>): Boolean = value.value
private fun readSecondFlag(value: MutableState<Boolean>): Boolean = value.value
private fun readText(value: MutableState<String>): String = value.value
private fun readActiveRecord(value: MutableState<InjuryRecord>): InjuryRecord = value.value
private fun readPendingRecord(value: MutableState<InjuryRecord>): InjuryRecord = value.value
private fun readInjuries(value: MutableState<List<InjuryRecord>>): List<InjuryRecord> = value.value

private fun readRecord(
    value: MutableState<InjuryRecord>,
): InjuryRecord = value.value

private fun setFirstFlag(
    value: MutableState<Boolean>,
    next: Boolean,
) {

    value.value = next

}

private fun setSecondFlag(
    value: MutableState<Boolean>,
    next: Boolean,
) {

    value.value = next

}

// Failed loads leave the screen with an empty list.
private suspend fun injuriesScreenV214Refresh(
    backend: JohnixBackend,
    profile: ClientProfile,
    injuries: MutableState<List<InjuryRecord>>,
) {

    // An exception from backend.injuries reaches storeInjuries as an empty list, just like a
    // successful result, so a failed load and a client with no injuries look the same.
    storeInjuries(injuries, runCatching { backend.injuries(profile.id) }.getOrDefault(emptyList()))

}

private fun injuryEditSubmit(
    scope: CoroutineScope,
    backend: JohnixBackend,
    profile: ClientProfile,
    record: InjuryRecord,
    creating: Boolean,
    injuries: MutableState<List<InjuryRecord>>,
    messages: MutableState<String>,
    active: MutableState<InjuryRecord>,
    edit: MutableState<Boolean>,
    reason: MutableState<String>,
    payload: InjuryEditPayloadV214,
) {

    // Returns before the save runs; the save happens later in scope and stops if scope is
    // cancelled. Record, creating and payload are fixed at call time.
    scope.launch {

        saveInjuryEditPayload(
            payload = payload,
            backend = backend,
            profile = profile,
            record = record,
            creating = creating,
            injuries = injuries,
            messages = messages,
            active = active,
            edit = edit,
            reason = reason,
        )

    }

}

/**
 * Returns at once; the states passed in are updated by saveInjuryNotes once the launched coroutine
 * runs.
 */
private fun injuryNotesSubmit(
    scope: CoroutineScope,
    backend: JohnixBackend,
    pending: InjuryRecord,
    support: MutableState<Boolean>,
    messages: MutableState<String>,
    active: MutableState<InjuryRecord>,
    profile: ClientProfile,
    injuries: MutableState<List<InjuryRecord>>,
    notes: String,
    restrictions: String,
) {

    // Notes and restrictions are passed as strings taken when this is called, so text typed after
    // submit is not part of this save.
    scope.launch {

        saveInjuryNotes(
            backend = backend,
            pending = pending,
            notes = notes,
            restrictions = restrictions,
            support = support,
            messages = messages,
            active = active,
            profile = profile,
            injuries = injuries,
        )

    }

}
