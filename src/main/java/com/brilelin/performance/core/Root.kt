/*
 * Holds all screen and data state in remembered MutableStates and passes the same objects to
 * RootContent and to each sync routine, so whatever a sync or a screen writes is redrawn
 * everywhere. Sync runs in three ways: once per new session through a keyed LaunchedEffect, on
 * each lifecycle resume through an observer, and on pull-to-refresh. The first two return a run
 * that the retry sent, and dropSentRun compares it with the active workout. The sign-in branch
 * returns early, but only after both effects are set up, so they stay composed while signed out.
 */
package com.brilelin.performance.core

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.launch

/**
 * The app shell. It owns every state RootContent draws from, shows the sign-in form while
 * there is no session, syncs after sign-in and on every resume, and frames the screens with a
 * brand bar (settings) and a bottom bar of the mode's main screens. RUN, BUILDER and AI_BUILDER
 * take the whole screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun Root(mode: AppMode, store: LocalStore, backend: JohnixBackend, mediaRepo: ExerciseMediaRepository, lang: Language, onLang: (Language) -> Unit, accent: Color) {
    // Coroutines launched here are cancelled when Root leaves composition; the same scope is
    // passed to RootContent.
    val scope = rememberCoroutineScope()
    // Seeded from the store once. Login writes it, and every change restarts the LaunchedEffect
    // keyed on session.
    val sessionState = remember { mutableStateOf(store.session()) }
    val errorState = remember { mutableStateOf("") }
    val loadingState = remember { mutableStateOf(false) }
    val refreshingState = remember { mutableStateOf(false) }
    val syncNoticeState = remember { mutableStateOf("") }
    // Both start at HOME; navigate copies screen into previous before switching.
    val screenState = remember { mutableStateOf(VScreen.HOME) }
    val previousScreenState = remember { mutableStateOf(VScreen.HOME) }
    val clientState = remember { mutableStateOf<ClientProfile?>(null) }
    val plansState = remember { mutableStateOf<List<WorkoutPlan>>(emptyList()) }
    val todayPlanState = remember { mutableStateOf<WorkoutPlan?>(null) }
    val clientsState = remember { mutableStateOf<List<ClientProfile>>(emptyList()) }
    val injuriesState = remember { mutableStateOf<List<InjuryRecord>>(emptyList()) }
    // Loaded from the store at first composition, so a workout saved there reappears after a
    // restart.
    val activeRunState = remember { mutableStateOf(store.loadActiveWorkout()) }
    val bindingState = remember { mutableStateOf<ChatBinding?>(null) }
    val coachCheckOkState = remember { mutableStateOf(false) }
    val editPlanState = remember { mutableStateOf<WorkoutPlan?>(null) }
    val builderClientState = remember { mutableStateOf<ClientProfile?>(null) }
    // A primitive long state; 0 is also the value it returns to on sign-out.
    val lastSyncAtState = remember { mutableLongStateOf(0L) }
    val coachProfileState = remember { mutableStateOf<JohnixProfile?>(null) }
    val selectedClientState = remember { mutableStateOf<ClientProfile?>(null) }
    val lastCouncilState = remember { mutableStateOf<CouncilResult?>(null) }
    // Reading the state here makes Root recompose whenever the session is set or cleared.
    val session = sessionState.value
    // A run that the sync's retry has sent is no longer the active workout, on HOME or in RUN.
    val dropSentRun: (WorkoutRun?) -> Unit = { sent ->
        if (sent != null && activeRunState.value?.startedAt == sent.startedAt) {
            // Runs are matched by startedAt. A sent run with the same start time clears the active
            // one, while a run started at another time stays.
            activeRunState.value = null
            // Leaves RUN, which shows the active workout, because that workout has just been
            // cleared; other screens stay where they are.
            if (screenState.value == VScreen.RUN) navigate(screenState, previousScreenState, VScreen.HOME)
        }
    }

    // After sign-in (or with a stored session at launch) the backend gets the session and the
    // first sync runs; after sign-out the previous account's data is dropped.
    LaunchedEffect(session) {
        // Runs on every session change, including a change to null, so the backend drops the
        // previous session on sign-out.
        backend.session = session
        if (session != null) {
            // If the session changes while this sync is suspended, the LaunchedEffect cancels it
            // and starts over with the new key.
            initialSmartSync(mode, refreshingState, lastSyncAtState, errorState, backend, loadingState, bindingState, coachProfileState, plansState, clientsState, todayPlanState, injuriesState, selectedClientState, coachCheckOkState, clientState, syncNoticeState, store).let(dropSentRun)
        } else {
            // Clears synced data and the sync time, so nothing from the signed-out account shows
            // if another account signs in.
            lastSyncAtState.longValue = 0L
            plansState.value = emptyList(); clientsState.value = emptyList(); injuriesState.value = emptyList()
            todayPlanState.value = null; clientState.value = null; selectedClientState.value = null
            bindingState.value = null; coachProfileState.value = null; coachCheckOkState.value = false
            // Both screen states return to HOME, so the next sign-in starts there.
            screenState.value = VScreen.HOME; previousScreenState.value = VScreen.HOME
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: a new owner disposes this effect and registers the observer
    // again.
    DisposableEffect(lifecycleOwner) {
        // The session is checked when the event arrives, by reading sessionState rather than the
        // captured session, so a resume while signed out starts no sync.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && sessionState.value != null) scope.launch {
                smartSyncOnResume(mode, refreshingState, lastSyncAtState, errorState, backend, loadingState, bindingState, coachProfileState, plansState, clientsState, todayPlanState, injuriesState, selectedClientState, coachCheckOkState, clientState, syncNoticeState, store).let(dropSentRun)
            }
        }
        // An observer added to an already resumed lifecycle receives ON_RESUME at once, so a
        // resume sync can start alongside the initial one.
        lifecycleOwner.lifecycle.addObserver(observer)
        // ObserverDisposal supplies the result whose dispose step Compose runs when the key
        // changes or Root leaves composition.
        ObserverDisposal(lifecycleOwner, observer)
    }

    if (session == null) {
        // Login writes sessionState directly. The next composition then passes this check, and the
        // session effect starts the first sync.
        Login(mode, store, backend, lang, accent, sessionState)
        return
    }

    val screen = screenState.value
    // These screens get neither bar nor pull-to-refresh and are drawn in a plain Box.
    val fullScreen = screen == VScreen.RUN || screen == VScreen.BUILDER || screen == VScreen.AI_BUILDER
    val go = screenNavigator(screenState, previousScreenState)
    // System back from a main screen returns home; the full-screen views handle back themselves.
    BackHandler(screen != VScreen.HOME && !fullScreen) { navigate(screenState, previousScreenState, VScreen.HOME) }
    // Each tab holds a screen, an icon and a text key. Both modes have five tabs; trainers get
    // CLIENTS where clients get PROGRESS.
    val tabs = if (mode == AppMode.TRAINER) listOf(
        Triple(VScreen.HOME, Icons.Default.Home, "home"), Triple(VScreen.WORKOUTS, Icons.Default.FitnessCenter, "workouts"),
        Triple(VScreen.CLIENTS, Icons.Default.People, "clients"), Triple(VScreen.EXERCISES, Icons.Default.MenuBook, "library"),
        Triple(VScreen.COACH, Icons.Default.AutoAwesome, "coach")
    ) else listOf(
        Triple(VScreen.HOME, Icons.Default.Home, "home"), Triple(VScreen.WORKOUTS, Icons.Default.FitnessCenter, "workouts"),
        Triple(VScreen.EXERCISES, Icons.Default.MenuBook, "library"), Triple(VScreen.PROGRESS, Icons.Default.ShowChart, "progress"),
        Triple(VScreen.COACH, Icons.Default.AutoAwesome, "coach")
    )
    // One lambda serves both containers, so RootContent receives the same arguments in the
    // full-screen and framed layouts.
    val content: @Composable BoxScope.() -> Unit = {
        RootContent(accent, mode, backend, lang, store, scope, mediaRepo, onLang, errorState, loadingState, refreshingState, syncNoticeState, screenState, clientState, plansState, todayPlanState, clientsState, injuriesState, activeRunState, bindingState, coachCheckOkState, previousScreenState, editPlanState, builderClientState, lastSyncAtState, coachProfileState, selectedClientState, lastCouncilState, sessionState)
    }
    Scaffold(
        containerColor = v210Dark,
        topBar = {
            if (!fullScreen) Row(Modifier.fillMaxWidth().padding(start = 14.dp, top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("JOHNIX", color = accent, fontSize = 15.sp, fontWeight = FontWeight.Black)
                    Text(T.s(lang, if (mode == AppMode.TRAINER) "trainer" else "client").uppercase(), color = v210Muted, fontSize = 8.sp)
                }
                IconButton({ go(VScreen.SETTINGS) }) { BrandBarSettingsIcon(lang) }
            }
        },
        bottomBar = {
            if (!fullScreen) NavigationBar(containerColor = v210Panel) {
                // A screen that is not in tabs, such as SETTINGS, leaves every tab unselected.
                tabs.forEach { (target, icon, key) ->
                    NavigationBarItem(
                        selected = screen == target, onClick = { go(target) },
                        icon = { BottomBarIconContent(icon) }, label = { BottomBarLabelContent(T.s(lang, key)) },
                        colors = NavigationBarItemDefaults.colors(selectedIconColor = accent, selectedTextColor = accent, indicatorColor = accent.copy(alpha = 0.15f))
                    )
                }
            }
        }
    ) { padding ->
        if (fullScreen) Box(Modifier.fillMaxSize().padding(padding), content = content)
        else PullToRefreshBox(refreshingState.value, {
            // PullToRefreshBox shows its indicator while refreshingState is true, and that same
            // state is handed to RootSync here.
            scope.launch { RootSync(mode, refreshingState, lastSyncAtState, errorState, backend, loadingState, bindingState, coachProfileState, plansState, clientsState, todayPlanState, injuriesState, selectedClientState, coachCheckOkState, clientState, syncNoticeState) }
        }, Modifier.fillMaxSize().padding(padding), content = content)
    }
}
