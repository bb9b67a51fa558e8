/*
 * Draws the app's root column: status banners on top, then whichever screen the shared screen
 * state selects. RootContent keeps no state of its own. Every value is a MutableState owned by the
 * caller, and each screen gets plain values plus callbacks that write those states back. Screen
 * changes go through navigate with previousScreenState, except a few back actions that assign
 * screenState directly and leave previousScreenState as it was. Each refresh callback launches
 * RootSync on the given scope with the same full set of states, so a refresh from any screen
 * updates all of them.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * As an extension on BoxScope it can only be called inside a Box. The column fills that box and
 * stacks its children from the top-start corner.
 */
@Composable internal fun BoxScope.RootContent(accent: Color, mode: AppMode, backend: JohnixBackend, language: Language, store: LocalStore, scope: CoroutineScope, repository: ExerciseMediaRepository, onLang: (Language) -> Unit,
    errorState: MutableState<String>, loadingState: MutableState<Boolean>, refreshingState: MutableState<Boolean>, syncNoticeState: MutableState<String>,
    screenState: MutableState<VScreen>, clientState: MutableState<ClientProfile?>, plansState: MutableState<List<WorkoutPlan>>, todayPlanState: MutableState<WorkoutPlan?>,
    clientsState: MutableState<List<ClientProfile>>, injuriesState: MutableState<List<InjuryRecord>>, activeRunState: MutableState<WorkoutRun?>, bindingState: MutableState<ChatBinding?>,
    coachCheckOkState: MutableState<Boolean>, previousScreenState: MutableState<VScreen>, editPlanState: MutableState<WorkoutPlan?>, builderClientState: MutableState<ClientProfile?>,
    lastSyncAtState: MutableLongState, coachProfileState: MutableState<JohnixProfile?>, selectedClientState: MutableState<ClientProfile?>, lastCouncilState: MutableState<CouncilResult?>, sessionState: MutableState<AuthSession?>) = Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Banners above the current screen; the progress bar is hidden while pull-to-refresh shows its own indicator.
    if (errorState.value.isNotBlank()) Surface(color = Color(0xFF5A2020)) { ErrorBannerContent(errorState, language) }
    if (loadingState.value && !refreshingState.value) LinearProgressIndicator(Modifier.fillMaxWidth(), color = accent)
    // The sync notice shows whenever its text is non-blank, on an accent tint at 12% alpha so it
    // reads as information rather than an error.
    if (syncNoticeState.value.isNotBlank()) Surface(color = accent.copy(alpha = .12f)) { SyncBannerContent(accent, syncNoticeState) }

    // Screens without a branch fall to else and draw nothing below the banners. CLIENT_DETAIL,
    // INJURIES and RUN also draw nothing when the state they need is null.
    when (screenState.value) {
        // Resume prefers the workout saved in store and falls back to the in-memory run when the
        // store returns null. Starting a plan creates a run and persists it before navigating, so
        // the RUN branch finds activeRunState set.
        VScreen.HOME -> Home(mode, clientState.value, backend, plansState.value, todayPlanState.value, clientsState.value, injuriesState.value, activeRunState.value, bindingState.value, coachCheckOkState.value, language, accent, { activeRunState.value = store.loadActiveWorkout() ?: activeRunState.value; navigate(screenState, previousScreenState, VScreen.RUN) }, { p -> activeRunState.value = createWorkoutRunV210(p, store); store.saveActiveWorkout(activeRunState.value!!); navigate(screenState, previousScreenState, VScreen.RUN) }, { editPlanState.value = null; builderClientState.value = null; navigate(screenState, previousScreenState, VScreen.BUILDER) }, { scope.launch { RootSync(mode, refreshingState, lastSyncAtState, errorState, backend, loadingState, bindingState, coachProfileState, plansState, clientsState, todayPlanState, injuriesState, selectedClientState, coachCheckOkState, clientState, syncNoticeState) } }, { s -> navigate(screenState, previousScreenState, s) })
        // New-plan and edit-plan both clear builderClientState, so a save in the builder returns
        // to WORKOUTS rather than client detail. Edit passes the plan through editPlanState, while
        // new clears it.
        VScreen.WORKOUTS -> WorkoutListV210(mode, plansState.value, clientsState.value, backend, repository, language, accent, { p -> activeRunState.value = createWorkoutRunV210(p, store); store.saveActiveWorkout(activeRunState.value!!); navigate(screenState, previousScreenState, VScreen.RUN) }, { navigate(screenState, previousScreenState, VScreen.AI_BUILDER) }, { editPlanState.value = null; builderClientState.value = null; navigate(screenState, previousScreenState, VScreen.BUILDER) }, { p -> editPlanState.value = p; builderClientState.value = null; navigate(screenState, previousScreenState, VScreen.BUILDER) }, { scope.launch { RootSync(mode, refreshingState, lastSyncAtState, errorState, backend, loadingState, bindingState, coachProfileState, plansState, clientsState, todayPlanState, injuriesState, selectedClientState, coachCheckOkState, clientState, syncNoticeState) } })
        // The client is stored before navigating because CLIENT_DETAIL renders nothing while
        // selectedClientState is null.
        VScreen.CLIENTS -> ClientListV210(clientsState.value, language, accent) { c -> selectedClientState.value = c; navigate(screenState, previousScreenState, VScreen.CLIENT_DETAIL) }
        // Back clears the selection and sets CLIENTS directly. Building for this client sets
        // builderClientState, which makes the builder's save come back to this screen.
        VScreen.CLIENT_DETAIL -> selectedClientState.value?.let { sc -> ClientDetailV210(sc, plansState.value, backend, language, accent, { selectedClientState.value = null; screenState.value = VScreen.CLIENTS }, { builderClientState.value = sc; editPlanState.value = null; navigate(screenState, previousScreenState, VScreen.BUILDER) }, { navigate(screenState, previousScreenState, VScreen.INJURIES) }) }
        // Trainers see the selected client's injuries and return to client detail. Clients see
        // their own profile and return home. With no profile loaded, nothing is drawn.
        VScreen.INJURIES -> (if (mode == AppMode.TRAINER) selectedClientState.value else clientState.value)?.let { p -> InjuriesScreenV214(p, backend, mode == AppMode.TRAINER, accent) { screenState.value = if (mode == AppMode.TRAINER) VScreen.CLIENT_DETAIL else VScreen.HOME } }
        // Only client mode with a loaded profile gets the feedback form. A trainer landing on
        // FEEDBACK sees an empty area.
        VScreen.FEEDBACK -> if (mode == AppMode.CLIENT && clientState.value != null) GeneralFeedbackScreenV214(clientState.value!!, backend, accent) { screenState.value = VScreen.HOME }
        VScreen.EXERCISES -> ExerciseLibraryV210(store, backend, repository, language, accent)
        VScreen.PROGRESS -> ProgressV210(store, language, accent)
        VScreen.COACH -> CoachV210(mode, clientState.value, plansState.value, bindingState.value, coachProfileState.value, coachCheckOkState.value, backend, language, accent, { scope.launch { RootSync(mode, refreshingState, lastSyncAtState, errorState, backend, loadingState, bindingState, coachProfileState, plansState, clientsState, todayPlanState, injuriesState, selectedClientState, coachCheckOkState, clientState, syncNoticeState) } }) { navigate(screenState, previousScreenState, VScreen.COUNCIL) }
        // Council is trainer-only. In client mode the same screen value shows progress instead.
        // The trainer view gets the last result stored when a run finished.
        VScreen.COUNCIL -> if (mode == AppMode.TRAINER) CouncilV210(lastCouncilState.value, null, backend, language, accent) else ProgressV210(store, language, accent)
        VScreen.VIDEOS -> VideosV210(mode, clientState.value, backend, language, accent)
        VScreen.BOOKING -> BookingV210(mode, clientState.value, backend, language, accent)
        // Sign-out clears the stored session and nulls sessionState. Any further reaction belongs
        // to whatever observes sessionState.
        VScreen.SETTINGS -> SettingsV210(mode, store, backend, repository, plansState.value, language, onLang, accent, coachCheckOkState.value, bindingState.value, { store.clearSession(); sessionState.value = null }, { scope.launch { RootSync(mode, refreshingState, lastSyncAtState, errorState, backend, loadingState, bindingState, coachProfileState, plansState, clientsState, todayPlanState, injuriesState, selectedClientState, coachCheckOkState, clientState, syncNoticeState) } })
        // Full-screen views: the AI builder hands its plan to the builder as a new plan (blank id);
        // the builder's back returns where it came from (WORKOUTS after the AI builder), a save
        // goes to client detail when it was opened for a client; a finished run keeps its Council
        // result and goes home.
        VScreen.AI_BUILDER -> AiWorkoutBuilderV219(backend, language, accent, { navigate(screenState, previousScreenState, VScreen.WORKOUTS) }) { p -> editPlanState.value = p.copy(id = ""); builderClientState.value = null; navigate(screenState, previousScreenState, VScreen.BUILDER) }
        // A save puts the plan first and drops any older entry with the same id, so saving b into
        // [a, b, c] gives [b, a, c]. A plan with a new id is simply prepended.
        VScreen.BUILDER -> WorkoutBuilderV210(mode, store, backend, repository, language, accent, editPlanState.value, builderClientState.value, clientsState.value, { screenState.value = if (previousScreenState.value == VScreen.AI_BUILDER) VScreen.WORKOUTS else previousScreenState.value }) { p -> plansState.value = listOf(p) + plansState.value.filterNot { it.id == p.id }; editPlanState.value = null; navigate(screenState, previousScreenState, if (builderClientState.value != null) VScreen.CLIENT_DETAIL else VScreen.WORKOUTS) }
        // Leaving mid-run keeps both activeRunState and the stored workout, so Home's resume can
        // pick the run up again. Abandoning clears both before going home.
        VScreen.RUN -> activeRunState.value?.let { run -> ActiveWorkoutScreenV210(mode, run, store, backend, repository, language, accent, clientState.value, run.plan, { navigate(screenState, previousScreenState, VScreen.HOME) }, { store.clearActiveWorkout(); activeRunState.value = null; navigate(screenState, previousScreenState, VScreen.HOME) }) { c -> lastCouncilState.value = c; store.clearActiveWorkout(); activeRunState.value = null; navigate(screenState, previousScreenState, VScreen.HOME) } }
        else -> Unit
    }

}
