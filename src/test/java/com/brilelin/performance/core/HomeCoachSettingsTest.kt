/*
 * Drives the home screen, the coach and council screens and the settings of both apps against
 * local servers, checking that each screen shows backend data and that each setting changes what
 * another screen does. Tests seed plans, injuries, saved workouts or cached files through backend
 * calls, LocalStore or the cache dir before launching, then read the outcome from the UI, the
 * store or Robolectric shadows. Outbound links come from the application shadow's next started
 * VIEW intent, and rest-timer alarms come from the activity's AlarmManager shadow. The settings
 * tests follow one order: change the setting, go home, then open the screen that reads it.
 */
package com.brilelin.performance.core

import android.app.AlarmManager
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import java.time.LocalDate

/** Issue: HOME (tiles, discovery), COACH, COUNCIL and SETTINGS from the app's start, signed in against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class HomeCoachSettingsTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun servers() = AppTestSupport.startServers()
    @After fun stop() = AppTestSupport.stopServers()

    /**
     * Defaults to the trainer account, with the client's email and password passed where a test
     * acts as the client.
     */
    private fun backend(email: String = AppTestSupport.TRAINER, pw: String = "trainer123") = AppTestSupport.backendAs(email, pw)

    /**
     * Robolectric removes the activity from its queue when it is read, so each call consumes one
     * launch; a launch that is not a VIEW intent yields null.
     */
    private fun nextUrl(): String? = shadowOf(AppTestSupport.context as android.app.Application).nextStartedActivity
        ?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    /** Clicks a text inside a scrolling list (a home tile, not the bottom-bar item of the same name). */
    private fun ComposeTestRule.clickInList(text: String) {
        // The scroll-ancestor check rules out the bottom bar, and the editable check rules out a
        // search field holding the same text, such as the Back Squat query in the exercise info
        // test.
        val m = hasText(text) and !hasSetTextAction() and hasAnyAncestor(hasScrollAction())
        waitUntil(15_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(m)[0].performClick()
    }

    /**
     * A snapshot check; wrap it in waitUntil where the text may still be leaving.
     */
    private fun ComposeTestRule.gone(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    private fun ComposeTestRule.home() = clickText("Home")

    /** Flips the switch of a settings row. */
    private fun ComposeTestRule.toggle(label: String) {
        waitForText(label)
        val y = onAllNodesWithText(label)[0].fetchSemanticsNode().boundsInRoot.top
        val switches = onAllNodes(isToggleable()).fetchSemanticsNodes()
        // Picks the switch whose vertical centre is nearest the label's top: a label at top 400
        // with switches centred at 380 and 520 gives distances of 20 and 120, so the first switch
        // flips.
        onAllNodes(isToggleable())[switches.indices.minBy { kotlin.math.abs(switches[it].boundsInRoot.center.y - y) }].performClick()
    }

    /**
     * The button's text starts with a space, which this exact match needs.
     */
    private fun ComposeTestRule.startRun() { clickText("Start"); clickText(" START WORKOUT") }

    private fun alarms(scenario: ActivityScenario<*>): ShadowAlarmManager {
        var a: ShadowAlarmManager? = null
        // onActivity runs the block before it returns, so the variable is set by the time it is
        // read.
        scenario.onActivity { a = shadowOf(it.getSystemService(AlarmManager::class.java)) }
        return a!!
    }

    // ---- HOME ----

    @Test fun homeHeaderShowsTheMode() {
        // The trainer and client launches each show their own header.
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use { rule.waitForText("TRAIN WITH ALEX"); rule.waitForText("Alex") }
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use { rule.waitForText("Ava Client"); rule.waitForText("Upper Body Basics") }
    }

    @Test fun todaysWorkoutStartOpensRun() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.waitForText("TODAY'S WORKOUT")
            rule.waitForText("Lower Body Strength")
            rule.clickText("Start")
            rule.waitForText("START WORKOUT")
            rule.waitForText("Back Squat")
            // Start also saves the active workout in the store under the plan's id.
            assertEquals("plan-1", LocalStore(AppTestSupport.context, AppMode.TRAINER).loadActiveWorkout()?.plan?.id)
        }
    }

    @Test fun activeWorkoutShowsItsCardAndResumes() {
        val store = AppTestSupport.storeSession(AppMode.TRAINER, AppTestSupport.TRAINER, "trainer123")
        val plan = runBlocking { backend().trainerPlans() }.first()
        // The active workout is saved under a stored session before launch, so the app opens with
        // it already in progress.
        store.saveActiveWorkout(createWorkoutRunV210(plan, store))
        AppTestSupport.launch(AppMode.TRAINER).use {
            rule.waitForText("IN PROGRESS")
            // Nothing has been logged yet, so the card reads 0 sets.
            rule.waitForText("0 sets", substring = true)
            // While a workout is in progress, the home card offers no Start.
            assertTrue(rule.gone("Start"))
            rule.clickText("IN PROGRESS")
            rule.waitForText("START WORKOUT")
            rule.waitForText("Romanian Deadlift")
        }
    }

    @Test fun restDayCardOffersNoStart() {
        // A plan dated today with no exercises turns today into a rest day.
        runBlocking { backend().createTrainerPlan("Recovery", "", "", emptyList(), LocalDate.now().toString()) }
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.waitForText("REST DAY")
            rule.waitForText("Recovery")
            assertTrue(rule.gone("Start"))
        }
    }

    @Test fun newWorkoutOpensBuilder() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("CREATE WORKOUT")
            rule.waitForText("Workout name")
        }
    }

    @Test fun trainerTilesOpenTheirScreens() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.waitForText("2") // clients count on the Clients tile
            rule.clickInList("Clients"); rule.waitForText("Tap a client to open the coach-control profile."); rule.home()
            rule.clickInList("Exercises"); rule.waitForText("EXERCISE LIBRARY"); rule.home()
            rule.clickInList("Coach"); rule.waitForText("SYNCED PROFILE"); rule.home()
            rule.clickInList("IRL Sessions"); rule.waitForText("IRL BOOKING", substring = true); rule.home()
            rule.clickInList("Technique Videos"); rule.waitForText("TECHNIQUE VIDEOS")
        }
    }

    @Test fun clientTilesOpenTheirScreens() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            rule.waitForText("Ava Client")
            rule.clickInList("Progress"); rule.waitForText("PROGRESS"); rule.home()
            rule.clickInList("Coach"); rule.waitForText("SYNCED PROFILE"); rule.home()
            rule.clickInList("Technique Videos"); rule.waitForText("TECHNIQUE VIDEOS"); rule.home()
            rule.clickInList("IRL Sessions"); rule.waitForText("1:1 Coaching Session"); rule.home()
            rule.clickInList("Exercises"); rule.waitForText("EXERCISE LIBRARY"); rule.home()
            rule.clickInList("Feedback"); rule.waitForText("Send feedback to Alex or feedback about the app.")
        }
    }

    @Test fun injuriesTileShowsTheCountAndOpensInjuries() {
        runBlocking { backend(AppTestSupport.AVA, "client123").saveInjury(InjuryRecord(clientId = "client-1", bodyArea = "Knee", problemName = "Runner's knee", dateStarted = "2025-01-01")) }
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            // The tile text joins the label and the count, so it reads Injuries 1.
            rule.clickInList("Injuries 1")
            rule.waitForText("INJURIES & LIMITATIONS")
            rule.waitForText("Runner's knee", substring = true)
        }
    }

    @Test fun homeRefreshLoadsNewData() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            rule.waitForText("Injuries 0")
            // The injury is saved while the app is running, so only Refresh moves the tile from 0
            // to 1.
            runBlocking { backend(AppTestSupport.AVA, "client123").saveInjury(InjuryRecord(clientId = "client-1", bodyArea = "Back", problemName = "Stiff back")) }
            rule.onAllNodesWithContentDescription("Refresh")[0].performClick()
            rule.waitForText("Injuries 1")
        }
    }

    // ---- Gym tips and the video finder ----

    @Test fun gymTipOpensInItsDialogAndOpensItsSource() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            rule.waitForText("GYM TIPS")
            // All four tips are listed before one is opened.
            for (t in listOf("Warm up with ramp sets", "Sleep supports strength", "Protein across the day", "Rest longer on heavy sets")) rule.waitForText(t)
            rule.clickText("Sleep supports strength")
            rule.waitForText("Short sleep lowers training quality and raises injury risk.")
            rule.waitForText("AASM")
            rule.clickText("SOURCE")
            // SOURCE starts a VIEW intent with the tip's source URL.
            assertEquals("https://aasm.org", nextUrl())
            rule.clickText("CLOSE")
            // CLOSE dismisses the dialog, which takes the tip's body text away with it.
            rule.waitUntil(5_000) { rule.gone("Short sleep lowers training quality and raises injury risk.") }
        }
    }

    @Test fun videoFinderFindsTheNewestVideoOfAStyle() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.waitForText("WORKOUT VIDEO FINDER")
            rule.clickText("Yoga", substring = true) // the style button shows the selected style
            // The style list opens asynchronously, so the test waits for HIIT before clicking the
            // first match.
            rule.waitUntil(5_000) { rule.onAllNodesWithText("HIIT").fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodesWithText("HIIT")[0].performClick()
            rule.clickText("FIND NEWEST WORKOUT")
            rule.waitForText("20 Minute HIIT, No Equipment")
            // The result shows its title, then its channel and date.
            rule.waitForText("Stub HIIT • 2025-01-05")
            rule.clickText("OPEN ON YOUTUBE")
            assertEquals("https://www.youtube.com/watch?v=stubhiit02", nextUrl())
            rule.clickText("OPEN NEWEST RESULTS")
            // The results link searches for the style plus full workout, with the spaces encoded
            // as +.
            assertEquals("https://www.youtube.com/results?search_query=HIIT+full+workout", nextUrl())
        }
    }

    @Test fun videoFinderShowsItsErrorWhenTheSearchFails() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.waitForText("WORKOUT VIDEO FINDER")
            // Stopping johnix makes the search fail, and the finder shows its own retry message
            // rather than the raw error.
            AppTestSupport.johnix.stop()
            rule.clickText("FIND NEWEST WORKOUT")
            rule.waitForText("Couldn't search right now. Try again.")
        }
    }

    // ---- COACH and COUNCIL ----

    @Test fun coachShowsStatusProfileAndLatestWorkout() {
        val b = backend()
        val plan = runBlocking { b.trainerPlans() }.first()
        // A run of the first plan, started and then finished with the feeling Great, is saved so
        // the coach screen has a latest workout to show.
        val run = createWorkoutRunV210(plan, LocalStore(AppTestSupport.context, AppMode.TRAINER)).apply { start(); sessionFeeling = "Great"; finish() }
        runBlocking { b.saveWorkout(run, null) }
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("Coach")
            rule.waitForText("Coach connected")
            rule.waitForText("Gym Projects • Coach Alex")
            rule.waitForText("Two reps in reserve on compounds; progress weekly.")
            rule.waitForText("LATEST COMPLETED WORKOUT")
            rule.waitForText("Great", substring = true)
        }
    }

    @Test fun coachOpensTheChatLink() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            rule.clickText("Coach")
            rule.clickText("Open Link")
            assertEquals("https://chat.example.com/coach-alex", nextUrl())
        }
    }

    @Test fun coachRefreshLoadsNewData() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("Coach")
            rule.waitForText("What Coach / Council uses: 1 workouts")
            runBlocking { backend().createTrainerPlan("Extra", "Core", "", emptyList(), "2030-01-01") }
            rule.clickText("Refresh")
            // The count goes from 1 to 2 workouts only after Refresh reloads.
            rule.waitForText("What Coach / Council uses: 2 workouts")
        }
    }

    @Test fun failedCoachRefreshShowsTheErrorAndKeepsTheBinding() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("Coach")
            rule.waitForText("Coach connected")
            AppTestSupport.johnix.stop()
            rule.clickText("Refresh")
            rule.waitForText("Coach connection unavailable")
            rule.waitForText("Connection refused", substring = true)
            // The failed refresh shows the unavailable status and the error, while the earlier
            // profile line stays on screen.
            rule.waitForText("Gym Projects • Coach Alex")
        }
    }

    @Test fun coachGoesToCouncilWhichShowsNoCouncilBeforeAny() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("Coach")
            rule.clickText("Council analysis")
            rule.waitForText("LATEST COUNCIL")
            rule.waitForText("No completed Council review yet. Finish a real workout to create one.")
        }
    }

    @Test fun finishedWorkoutShowsItsCouncilResult() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.startRun()
            // FINISH also carries a leading space in its text, like START WORKOUT.
            rule.clickText(" FINISH")
            rule.clickText("SAVE WORKOUT")
            // Saving returns to the home header; the longer 20 s wait leaves room for the save to
            // finish.
            rule.waitForText("TRAIN WITH ALEX", timeoutMillis = 20_000)
            rule.clickText("Coach")
            rule.clickText("Council analysis")
            rule.waitForText("HOLD") // nothing logged: too incomplete to progress
            rule.waitForText("The session was too incomplete", substring = true)
            rule.waitForText("NEXT PRIORITIES")
            // Tapping a council member opens that member's section.
            rule.clickText("Nick")
            rule.waitForText("WHAT I SAW")
            rule.waitForText("• MODIFY the next session around what was actually completed.")
            rule.clickText("Nick") // a second tap closes it
            rule.waitUntil(5_000) { rule.gone("WHAT I SAW") }
        }
    }

    // ---- SETTINGS ----

    private fun openSettings() { rule.waitForText("TRAIN WITH ALEX"); rule.onNodeWithContentDescription("Settings").performClick(); rule.waitForText("Sign out") }

    @Test fun languageChangesAtOnceAndStaysAfterRestart() {
        // The new language applies at once, and the relaunch shows the Swedish header, so the
        // choice is stored.
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use { openSettings(); rule.clickText("SV"); rule.waitForText("Inställningar"); rule.waitForText("Hem") }
        AppTestSupport.launch(AppMode.CLIENT).use { rule.waitForText("TRÄNA MED ALEX"); rule.waitForText("Hem") }
    }

    @Test fun unitsAreReadByTheRun() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            openSettings(); rule.clickText("Imperial")
            rule.home(); rule.clickText("Start")
            rule.waitForText("lb")
            // After picking Imperial, the run shows lb and no kg anywhere on screen.
            assertTrue(rule.gone("kg"))
        }
    }

    @Test fun defaultRestIsReadWhenAPlanHasNoRest() {
        val b = backend()
        // rest = 0 leaves the plan with no rest of its own, so the default from Settings applies.
        runBlocking { b.createTrainerPlan("No Rest Day", "Core", "", listOf(PlanExercise(name = "Plank", sets = 2, reps = "30s", rest = 0)), LocalDate.now().toString()) }
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            openSettings()
            rule.onNode(hasSetTextAction() and hasText("Default rest seconds")).performTextReplacement("4x5") // digits only
            rule.home(); rule.waitForText("No Rest Day"); rule.clickText("Start")
            // Only the digits of 4x5 are kept, giving 45, which the no-rest plan then shows as
            // 45s.
            rule.waitForText("45s")
        }
    }

    @Test fun timerAlertSettingsAreReadWhenASetIsDone() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use { scenario ->
            openSettings()
            rule.toggle("Timer sound") // off
            rule.home(); rule.startRun()
            // Marking the first set done starts the rest timer, which schedules the alarm.
            rule.onAllNodesWithContentDescription("Mark done")[0].performClick()
            rule.waitForIdle()
            val alarm = alarms(scenario).peekNextScheduledAlarm()
            assertNotNull(alarm)
            val intent = shadowOf(alarm!!.operation).savedIntent
            assertFalse(intent.getBooleanExtra("sound", true))
            // The defaults passed to getBooleanExtra are the opposite of what is expected, so a
            // missing extra fails too: sound must be false after the toggle, and vibrate still
            // true.
            assertTrue(intent.getBooleanExtra("vibrate", false))
        }
    }

    @Test fun backgroundAlertsOffSchedulesNoAlarm() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use { scenario ->
            openSettings()
            rule.toggle("Background timer alerts") // off
            rule.home(); rule.startRun()
            rule.onAllNodesWithContentDescription("Mark done")[0].performClick()
            // 1/4 confirms the set was logged before the check that no alarm was scheduled.
            rule.waitForText("1/4")
            assertNull(alarms(scenario).peekNextScheduledAlarm())
        }
    }

    @Test fun collapseCompletedExercisesIsReadByTheRun() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.startRun()
            // Each of the four taps marks the next open set, with an idle wait between them so
            // every one registers.
            repeat(4) { rule.onAllNodesWithContentDescription("Mark done")[0].performClick(); rule.waitForIdle() }
            rule.waitForText("4/4")
            // On by default: the finished Back Squat folds, so none of its done set rows is left.
            assertEquals(0, rule.onAllNodesWithContentDescription("Completed").fetchSemanticsNodes().size)
        }
    }

    @Test fun onlineMediaAndExternalReferenceAreReadByExerciseInfo() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            openSettings()
            rule.toggle("Online exercise media"); rule.toggle("Exercise Reference")
            rule.clickText("Exercises")
            rule.onNode(hasSetTextAction() and hasText("Search")).performTextReplacement("Back Squat")
            rule.clickInList("Back Squat")
            rule.waitForText("Online media is disabled in Settings.")
            // With reference turned off, no heading containing EXERCISE REFERENCE is present.
            assertTrue(rule.onAllNodesWithText("EXERCISE REFERENCE", substring = true).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test fun clearMediaCacheEmptiesItAndShowsItsMessage() {
        // A file is written under johnix_media before launch, and clearing the cache must delete
        // it.
        val cached = java.io.File(AppTestSupport.context.cacheDir, "johnix_media/old.img").apply { parentFile!!.mkdirs(); writeText("x") }
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            openSettings()
            rule.clickText("Clear media cache")
            rule.waitForText("Exercise media cache cleared")
            assertFalse(cached.exists())
        }
    }

    @Test fun syncStatusRefreshLoadsNewPlans() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            openSettings()
            rule.waitForText("Coach connected"); rule.waitForText("Gym Projects • Coach Alex"); rule.waitForText("1 workouts")
            runBlocking { backend().createTrainerPlan("Extra", "Core", "", emptyList(), "2030-01-01") }
            rule.clickText("Refresh sync status")
            // The plan created while the app runs shows only after Refresh sync status, moving the
            // count from 1 to 2 workouts.
            rule.waitForText("2 workouts")
        }
    }
}
