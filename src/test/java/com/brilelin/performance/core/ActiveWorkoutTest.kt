/*
 * Drives the workout run screen end to end under Robolectric, from the HOME "Start" button to the
 * saved result. Each test signs in through AppTestSupport and opens the run. It then either stops
 * before the clock starts (open) or also presses START WORKOUT (start). Actions go through Compose
 * test nodes. Results are read back from a new LocalStore built on each call (saved), from the
 * shadowed AlarmManager, Vibrator and toasts, and from the server's tables over GET /rest/{table}.
 * The servers are started before and stopped after every test, so server rows never carry from one
 * test to the next.
 */
package com.brilelin.performance.core

import android.app.AlarmManager
import android.content.Intent
import android.os.Vibrator
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.espresso.Espresso
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** The active workout (RUN): from HOME "Start" through logging, rest, exercise actions, persistence and save. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp-xxhdpi")
class ActiveWorkoutTest {
    /**
     * An empty rule launches no activity of its own; it attaches to whichever activity
     * AppTestSupport launches through ActivityScenario.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Runs before every test: new servers, plus the dialog layout pass that lets dialogs holding
     * text fields (notes, feedback) reach idle.
     */
    @Before fun servers() { AppTestSupport.startServers(); AppTestSupport.layoutDialogsWithoutDraw() }
    @After fun stop() = AppTestSupport.stopServers()

    private val ctx get() = AppTestSupport.context
    /**
     * A new LocalStore on each call, so every assertion reads what the app has persisted at that
     * moment rather than a cached copy.
     */
    private fun store(mode: AppMode = AppMode.TRAINER) = LocalStore(ctx, mode)
    /**
     * The !! makes a test fail at once if no active workout is stored.
     */
    private fun saved(mode: AppMode = AppMode.TRAINER) = store(mode).loadActiveWorkout()!!
    /**
     * Robolectric records every alarm the app schedules, so an empty list means the rest alarm was
     * cancelled or never armed.
     */
    private fun alarms() = shadowOf(ctx.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private fun backend(mode: AppMode) = JohnixBackend(ctx).apply { session = store(mode).session() }
    /**
     * Matches nodes that carry neither text nor a content description, which is how the unlabelled
     * icon buttons (rest pause, card collapse) are found.
     */
    private val unlabelled = SemanticsMatcher("no text") { it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null }

    /** Rows of a table as the signed-in trainer reads them (GET /rest/{table}, the backend's protocol). */
    private fun rows(table: String): List<JsonObject> {
        // Reads the table the way the signed-in trainer would, using the access token the app
        // stored at sign-in.
        val c = URL(AppTestSupport.johnix.url + "/rest/" + table).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer " + store().session()!!.accessToken)
        return Json.parseToJsonElement(c.inputStream.use { it.readBytes().decodeToString() }).jsonArray.map { it.jsonObject }
    }

    /**
     * Leaves the run screen showing but not started, so nothing is timed yet.
     */
    private fun open(mode: AppMode = AppMode.TRAINER) = AppTestSupport.launchSignedIn(mode).also {
        rule.clickText("Start")
        rule.waitForText(" START WORKOUT")
    }

    /**
     * Presses only the clickable START WORKOUT node, because the same text can appear in a node
     * that is not clickable.
     */
    private fun start(mode: AppMode = AppMode.TRAINER) = open(mode).also {
        rule.onNode(hasText(" START WORKOUT") and hasClickAction()).performClick()
        rule.waitForText("WORKOUT TIMER", substring = true)
    }

    private fun markDone(i: Int = 0) { rule.onAllNodesWithContentDescription("Mark done")[i].performClick(); rule.waitForIdle() }
    /**
     * Finds the text field whose sibling carries the label. The unmerged tree is needed because
     * the label and the field are merged into one node otherwise.
     */
    private fun field(label: String, i: Int = 0) = rule.onAllNodes(hasSetTextAction() and hasAnySibling(hasText(label)), useUnmergedTree = true)[i]
    /**
     * Opens the action sheet by tapping the card title, then picks the named action from it.
     */
    private fun cardAction(card: String, action: String) { rule.onNodeWithText(card, useUnmergedTree = true).performClick(); rule.clickText(action); rule.waitForIdle() }
    /**
     * The run screen counts as left once no " FINISH" node remains.
     */
    private fun leftRun() = rule.waitUntil(15_000) { rule.onAllNodesWithText(" FINISH").fetchSemanticsNodes().isEmpty() }
    private fun names() = saved().exercises.map { it.exercise.name }

    /**
     * Scrolls before each click, because FINISH and SAVE WORKOUT can sit below the visible part of
     * a tall screen.
     */
    private fun finishAndSave() {
        rule.onNodeWithText(" FINISH").performScrollTo().performClick()
        rule.waitForText("WORKOUT COMPLETE")
        rule.onNodeWithText("SAVE WORKOUT").performScrollTo().performClick()
    }

    /**
     * Before START WORKOUT, marking a set done only shows a toast and changes nothing; starting
     * sets startedAt and removes the start button.
     */
    @Test fun startSessionClock() {
        open().use {
            markDone()
            assertEquals("Start Workout", ShadowToast.getTextOfLatestToast())
            assertFalse(saved().exercises[0].sets[0].done)
            rule.onNode(hasText(" START WORKOUT") and hasClickAction()).performClick()
            rule.waitForText("WORKOUT TIMER", substring = true)
            assertTrue(saved().startedAt > 0L)
            assertEquals(0, rule.onAllNodes(hasText(" START WORKOUT") and hasClickAction()).fetchSemanticsNodes().size)
        }
    }

    /**
     * Each "+" adds 2.5 to the first set's weight (two taps give 5.0), and a long press on "−"
     * clears it to 0. RIR is capped: typing 15 stores 10. The card starts with 4 sets; adding one
     * gives 5, and deleting the second gives 4 again.
     */
    @Test fun logSets() {
        start().use {
            rule.onAllNodesWithText("+")[0].performClick()
            rule.onAllNodesWithText("+")[0].performClick()
            rule.waitForIdle()
            assertEquals(5.0, saved().exercises[0].sets[0].weight, 0.001)
            rule.onAllNodesWithText("−")[0].performTouchInput { longClick() }
            rule.waitForIdle()
            assertEquals(0.0, saved().exercises[0].sets[0].weight, 0.0)
            field("Reps").performTextInput("8")
            field("RIR").performTextReplacement("15")
            rule.waitForIdle()
            saved().exercises[0].sets[0].let { assertEquals(8, it.reps); assertEquals(10, it.rir) }
            rule.onNodeWithContentDescription("Edit").performClick()
            rule.onAllNodesWithContentDescription("Sets")[0].performClick()
            rule.waitForIdle()
            assertEquals(5, saved().exercises[0].sets.size)
            rule.onAllNodesWithContentDescription("Delete")[1].performClick()
            rule.waitForIdle()
            assertEquals(4, saved().exercises[0].sets.size)
        }
    }

    /**
     * With imperial units the stepper works in pounds. Two "+" and one "−" leave one step, shown
     * as 5 lb once the stored weight is converted for display.
     */
    @Test fun weightStepperCountsPoundsWhenUnitsAreImperial() {
        store().setUnits("imperial")
        start().use {
            repeat(2) { rule.onAllNodesWithText("+")[0].performClick() }
            rule.onAllNodesWithText("−")[0].performClick()
            rule.waitForIdle()
            assertEquals(5.0, weightForDisplay(saved().exercises[0].sets[0].weight, "imperial"), 0.001)
            assertTrue(rule.onAllNodesWithText("lb", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())
        }
    }

    /**
     * Marking a set done stores it, records a session baseline for the exercise, and starts a rest
     * of about 150 s (149 or 150 after rounding). It moves focus to set 1 of the same exercise and
     * arms one alarm for RestTimerReceiver. With the timer sound off, firing that receiver
     * vibrates and plays no tone.
     */
    @Test fun markDoneSavesRestsMovesFocusAndArmsTheAlarm() {
        store().setTimerSound(false)
        start().use {
            markDone()
            val run = saved()
            assertTrue(run.exercises[0].sets[0].done)
            assertNotNull(store().sessionBaseline("Back Squat", run.startedAt))
            assertTrue(run.restRemainingSeconds() in 149..150)
            assertEquals(0 to 1, run.activeExerciseIndex to run.activeSetIndex)
            rule.onNodeWithContentDescription("Skip rest").assertExists()
            val alarm = alarms().single()
            val intent: Intent = shadowOf(alarm.operation).savedIntent
            assertEquals(RestTimerReceiver::class.java.name, intent.component?.className)
            RestTimerReceiver().onReceive(ctx, intent)
            assertTrue(shadowOf(ctx.getSystemService(Vibrator::class.java)).isVibrating)
            assertTrue(org.robolectric.shadows.ShadowToneGenerator.getPlayedTones().isEmpty())
        }
    }

    /**
     * With notifications off the rest still runs in the app, but no background alarm is scheduled.
     */
    @Test fun markDoneWithoutBackgroundAlertsArmsNoAlarm() {
        store().setNotificationsEnabled(false)
        start().use {
            markDone()
            assertTrue(saved().restRemainingMs() > 0L)
            assertTrue(alarms().isEmpty())
        }
    }

    @Test fun restBarPauseResumeAddAndSkip() {
        start().use {
            markDone()
            // The pause button has no label, so it is found as the unlabelled clickable node that
            // sits next to "+15s".
            val pause = hasClickAction() and unlabelled and hasAnySibling(hasText("+15s"))
            // Pausing cancels the alarm. "+15s" then lifts the frozen remaining time from 150 to
            // 165 s. Resuming arms exactly one alarm again, and skipping sets the rest to 0,
            // cancels the alarm and hides the rest bar.
            rule.onNode(pause).performClick()
            rule.waitForIdle()
            assertTrue(saved().restPaused)
            assertTrue(alarms().isEmpty())
            rule.onNodeWithText("+15s").performClick()
            rule.waitForIdle()
            assertEquals(165, saved().restRemainingSeconds())
            rule.onNode(pause).performClick()
            rule.waitForIdle()
            assertFalse(saved().restPaused)
            assertEquals(1, alarms().size)
            rule.onNodeWithContentDescription("Skip rest").performClick()
            rule.waitForIdle()
            assertEquals(0L, saved().restRemainingMs())
            assertTrue(alarms().isEmpty())
            rule.onNodeWithContentDescription("Skip rest").assertDoesNotExist()
        }
    }

    /**
     * The info screen replaces the run (no "Mark done" nodes) until back is pressed. The typed
     * note is stored on the exercise.
     */
    @Test fun infoNoteAndCollapse() {
        start().use {
            rule.onNodeWithContentDescription("Back Squat info").performClick()
            rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Mark done").fetchSemanticsNodes().isEmpty() }
            Espresso.pressBack()
            rule.waitForText("WORKOUT TIMER", substring = true)
            rule.onAllNodesWithText(" Notes")[0].performClick()
            rule.onNode(hasSetTextAction() and hasText("Notes")).performTextInput("Slow down")
            rule.waitForIdle()
            assertEquals("Slow down", saved().exercises[0].note)
            val sets = rule.onAllNodesWithContentDescription("Mark done").fetchSemanticsNodes().size
            // The collapse toggle is the unlabelled clickable child of the drag handle. Collapsing
            // the first card hides its 4 sets, so 4 fewer "Mark done" nodes remain.
            rule.onAllNodes(hasClickAction() and unlabelled and hasParent(hasContentDescription("Drag exercise")))[0].performClick()
            rule.waitForIdle()
            assertTrue(saved().exercises[0].collapsed)
            assertEquals(sets - 4, rule.onAllNodesWithContentDescription("Mark done").fetchSemanticsNodes().size)
        }
    }

    /**
     * "Move down" swaps the first two exercises. The sheet stays open, so "Move up" and "REMOVE
     * EXERCISE" act on the same card without reopening it. The removal leaves the other three of
     * the four exercises.
     */
    @Test fun moveAndRemoveFromTheActionSheet() {
        start().use {
            cardAction("Back Squat", "Move down")
            assertEquals(listOf("Romanian Deadlift", "Back Squat"), names().take(2))
            rule.onNodeWithText("Move up").performClick()
            rule.waitForIdle()
            assertEquals("Back Squat", names()[0])
            rule.onNodeWithText("REMOVE EXERCISE").performClick()
            rule.waitForIdle()
            assertEquals(listOf("Romanian Deadlift", "Walking Lunge", "Plank"), names())
        }
    }

    /**
     * Linking Back Squat to Plank as a superset moves it right after Plank, so the pair ends the
     * list and shares one groupId. Separating clears the groupId of every exercise.
     */
    @Test fun linkAsSupersetAndUnlink() {
        start().use {
            cardAction("Back Squat", "Link / group exercise")
            rule.onNodeWithText("SUPERSET").performClick()
            rule.onAllNodes(hasText("Plank") and hasClickAction()).onLast().performClick()
            rule.waitForText("SUPERSET • 2/2", substring = true)
            saved().exercises.takeLast(2).let { (a, b) ->
                assertEquals(listOf("Plank", "Back Squat"), listOf(a.exercise.name, b.exercise.name))
                assertEquals("superset", b.exercise.groupType)
                assertEquals(a.exercise.groupId, b.exercise.groupId)
            }
            rule.onAllNodesWithContentDescription("Separate linked exercise", useUnmergedTree = true)[0].performClick()
            rule.waitForIdle()
            assertTrue(saved().exercises.all { it.exercise.groupId.isEmpty() })
        }
    }

    /**
     * Swapping the exercise keeps the slot's 4 sets.
     */
    @Test fun substituteKeepsTheSlotsSets() {
        start().use {
            cardAction("Back Squat", "Replace / substitute exercise")
            rule.onNode(hasSetTextAction() and hasText("Search exercises")).performTextInput("Bulgarian")
            rule.clickText("Bulgarian Split Squat")
            rule.waitForIdle()
            saved().exercises[0].let { assertEquals("Bulgarian Split Squat", it.exercise.name); assertEquals(4, it.sets.size) }
        }
    }

    @Test fun dragReordersAndReportsTheDrag() {
        start().use {
            // A press held for 800 ms starts the drag, then 20 moves of 60 px carry the first card
            // 1200 px down, past the second.
            rule.onAllNodesWithContentDescription("Drag exercise", useUnmergedTree = true)[0].performTouchInput {
                down(center); advanceEventTime(800)
                repeat(20) { moveBy(Offset(0f, 60f)) }
                up()
            }
            rule.waitForIdle()
            assertEquals(listOf("Romanian Deadlift", "Back Squat"), names().take(2))
            // The drag is also reported to the diagnostics table as drag_start and drag_end
            // events, which arrive asynchronously, hence the wait.
            rule.waitUntil(10_000) { rows("diagnostics").map { it["event"]!!.jsonPrimitive.content }.containsAll(listOf("drag_start", "drag_end")) }
        }
    }

    @Test fun startedRunSendsARemoteCheckpoint() {
        start().use {
            // Starting the run sends one checkpoint row whose startedAt matches the stored run.
            rule.waitUntil(10_000) { rows("checkpoints").isNotEmpty() }
            val snapshot = rows("checkpoints").single()
            assertEquals(saved().startedAt.toString(), snapshot["startedAt"]!!.jsonPrimitive.content)
        }
    }

    @Test fun checkpointsOffSendNone() {
        // With remote checkpoints switched off in the runtime config, the short sleep gives any
        // send time to happen. The set is still stored locally.
        store().saveRuntimeConfigV2114(RuntimeConfigV2114(remoteCheckpointEnabled = false))
        start().use {
            markDone()
            Thread.sleep(500)
            assertTrue(rows("checkpoints").isEmpty())
            assertTrue(saved().exercises[0].sets[0].done)
        }
    }

    @Test fun leaveKeepsTheWorkoutForResumeFromHome() {
        start().use {
            markDone()
            // The back arrow offers LEAVE & KEEP. The run stays stored, HOME shows it as IN
            // PROGRESS, and reopening it shows the one completed set.
            rule.onNodeWithContentDescription("Back").performClick()
            rule.clickText("LEAVE & KEEP")
            rule.waitForText("IN PROGRESS")
            assertTrue(saved().exercises[0].sets[0].done)
            rule.onAllNodesWithText("IN PROGRESS")[0].performClick()
            rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Completed").fetchSemanticsNodes().size == 1 }
        }
    }

    @Test fun discardDropsTheWorkoutAndCancelsTheAlarm() {
        start().use {
            markDone()
            assertEquals(1, alarms().size)
            // System back opens the same prompt. DISCARD deletes the stored run, cancels the
            // pending rest alarm and removes the IN PROGRESS entry from HOME.
            Espresso.pressBack()
            rule.clickText("DISCARD")
            leftRun()
            assertFalse(store().hasActiveWorkout())
            assertTrue(alarms().isEmpty())
            assertEquals(0, rule.onAllNodesWithText("IN PROGRESS").fetchSemanticsNodes().size)
        }
    }

    @Test fun trainerSaveCommitsSendsAndShowsTheCouncilResult() {
        start().use {
            // Four "+" taps give 10.0 kg (4 × 2.5), which becomes the weight PR checked after the
            // save.
            repeat(4) { rule.onAllNodesWithText("+")[0].performClick() }
            field("Reps").performTextInput("5")
            markDone()
            // This run as the review sheet saves it (default answers), analysed as the save does.
            val run = saved().apply { sessionRpe = 7.0; sessionFeeling = "Good"; sessionEnergy = sessionEnergy.coerceIn(1, 5); sessionSoreness = sessionSoreness.coerceIn(0, 5); sessionPain = sessionPain.coerceIn(0, 5) }
            finishAndSave()
            leftRun()
            // Finishing the copy and analysing it with the same agents gives the score and
            // decision the Coach screen should show.
            val expected = CouncilEngine.analyze(run.apply { finish() }, CouncilEngine.agents, store())
            assertFalse(store().hasActiveWorkout())
            assertFalse(store().hasPendingCompletedWorkout())
            // After a successful save, no active or pending workout is left. History holds the PR
            // and last reps, the server holds the completed workout and one watch row, and the
            // checkpoint rows are cleared.
            assertEquals(10.0, store().historicalStats("Back Squat").weightPr, 0.001)
            assertEquals(5, store().lastSet("Back Squat")!!.reps)
            assertEquals("Lower Body Strength", runBlocking { backend(AppMode.TRAINER).latestCompletedWorkoutV2118(null) }!!.title)
            assertEquals(1, rows("watch").size)
            assertTrue(rows("checkpoints").isEmpty())
            rule.clickText("Coach")
            rule.clickText("Council analysis")
            rule.waitForText("${expected.averageScore}/100")
            rule.onNodeWithText(expected.decision).assertExists()
            rule.onNodeWithText(expected.reviews[0].agent.name).assertExists()
        }
    }

    @Test fun failedUploadKeepsThePendingCopyUntilSyncLandsIt() {
        start().use {
            markDone()
            // Stopping the main server makes the upload fail. The workout then stays as a pending
            // copy, while local history is still updated.
            AppTestSupport.johnix.stop()
            finishAndSave()
            rule.waitForText("Workout saved on device. Sync pending.")
            assertTrue(store().hasPendingCompletedWorkout())
            assertNotNull(store().lastSet("Back Squat"))
        }
        // Restarting replaces both servers, so the running wger server is stopped first. On the
        // next launch the pending copy is sent and the app reports it synced.
        AppTestSupport.wger.stop()
        AppTestSupport.startServers()
        AppTestSupport.launch(AppMode.TRAINER).use {
            rule.waitForText("Saved workout synced: Lower Body Strength")
            assertFalse(store().hasPendingCompletedWorkout())
            // The sent run is no longer the active workout, on the device nor on the HOME already showing.
            assertFalse(store().hasActiveWorkout())
            rule.waitUntil(15_000) { rule.onAllNodesWithText("IN PROGRESS").fetchSemanticsNodes().isEmpty() }
            assertEquals("Lower Body Strength", runBlocking { backend(AppMode.TRAINER).latestCompletedWorkoutV2118(null) }!!.title)
        }
    }

    /**
     * After a client saves, a feedback sheet appears. Reporting pain with an area and "Add as
     * limitation" sends workout feedback and also creates a "Workout discomfort" injury for that
     * area.
     */
    @Test fun clientSaveSendsWorkoutFeedbackAndTheLimitation() {
        start(AppMode.CLIENT).use {
            markDone()
            finishAndSave()
            rule.waitForText("Workout feedback")
            assertFalse(store(AppMode.CLIENT).hasActiveWorkout())
            rule.onNodeWithText("Pain / discomfort").performClick()
            rule.onNode(hasSetTextAction() and hasText("Pain area")).performTextInput("Left knee")
            // The last scrollable container is the feedback sheet; its option sits below the fold.
            rule.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText("Add as limitation"))
            rule.onNodeWithText("Add as limitation").performClick()
            rule.onNodeWithText("SUBMIT").performClick()
            rule.waitUntil(15_000) { rule.onAllNodesWithText("Workout feedback").fetchSemanticsNodes().isEmpty() }
            val b = backend(AppMode.CLIENT)
            val fb = runBlocking { b.trainingFeedback("open", "client-1", 10) }.single { it.kind == "workout" }
            assertEquals("Left knee", fb.painArea)
            assertTrue(fb.pain)
            assertEquals("Left knee", runBlocking { b.injuries("client-1") }.single { it.problemName == "Workout discomfort" }.bodyArea)
            // The service marks the saved plan completed: after a refresh its card offers Repeat, which starts it again.
            rule.clickText("Workouts")
            rule.onNodeWithContentDescription("Refresh").performClick()
            rule.waitForText("COMPLETED • AVAILABLE TO REPEAT")
            rule.clickText("Repeat")
            rule.waitForText(" START WORKOUT")
            assertEquals("Upper Body Basics", saved(AppMode.CLIENT).plan.title)
        }
    }

    /**
     * Feedback on a single exercise is sent with the chosen category and the exercise name.
     */
    @Test fun clientFeedbackOnOneExercise() {
        start(AppMode.CLIENT).use {
            rule.onNodeWithContentDescription("Barbell Bench Press feedback").performClick()
            rule.clickText("Too heavy")
            rule.onNodeWithText("SEND").performClick()
            rule.waitUntil(15_000) { rule.onAllNodesWithText("SEND").fetchSemanticsNodes().isEmpty() }
            val fb = runBlocking { backend(AppMode.CLIENT).trainingFeedback("open", "client-1", 10) }.single()
            assertEquals("too_heavy" to "Barbell Bench Press", fb.category to fb.exerciseName)
        }
    }

    @Test fun exerciseFeedbackThatFailsStaysOpenWithTheError() {
        start(AppMode.CLIENT).use {
            rule.onNodeWithContentDescription("Barbell Bench Press feedback").performClick()
            rule.clickText("Too heavy")
            // The server is stopped after the category is chosen and before SEND, so the send
            // fails. The sheet shows the refusal and keeps SEND enabled for another try.
            AppTestSupport.johnix.stop()
            rule.onNodeWithText("SEND").performClick()
            rule.waitForText("refused", substring = true)
            rule.onNodeWithText("SEND").assertIsEnabled()
        }
    }
}
