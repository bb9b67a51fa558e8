/*
 * Tests drive the workouts list, the workout builder and the AI builder from a signed-in launch
 * against the stub servers, which are started and stopped around each test. Data is seeded or read
 * back through a backend that AppTestSupport signs in as the trainer, called inside runBlocking,
 * while local defaults and the active run are read through LocalStore. The helpers tap, field,
 * count and waitCount wrap the rule's queries so each step can wait for text, find inputs by label
 * and poll node counts for up to 30 seconds. The tall screen qualifier lets most rows be tapped
 * without scrolling.
 */
package com.brilelin.performance.core

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** Issue: workouts list, builder and AI builder, each driven from the app's start against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class WorkoutsTest {
    /**
     * The rule has no content of its own; it queries whatever activity AppTestSupport launches.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun servers() = AppTestSupport.startServers()
    @After fun stop() = AppTestSupport.stopServers()

    /**
     * LocalDate.toString gives the ISO form, for example 2030-01-02, which is used as the date of
     * seeded plans.
     */
    private val today = LocalDate.now().toString()
    /**
     * Each call asks AppTestSupport for a backend signed in as the trainer account; tests use it
     * to seed plans and to read back what the UI saved.
     */
    private fun trainer() = AppTestSupport.backendAs(AppTestSupport.TRAINER, "trainer123")
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Matching is exact and case-sensitive unless substring is set, so "Edit" does not count nodes
     * reading "EDIT WORKOUT".
     */
    private fun count(text: String, substring: Boolean = false) = rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().size
    /**
     * Polls for up to 30,000 ms until the count is exactly n; for example, n = 2 waits for a
     * plan's card title and its library row.
     */
    private fun waitCount(text: String, n: Int) = rule.waitUntil(30_000) { count(text) == n }
    private fun waitGone(text: String) = waitCount(text, 0)
    /**
     * Returns the launched value after tapping Workouts, so callers can still close it with use.
     */
    private fun openWorkouts(mode: AppMode = AppMode.TRAINER) = AppTestSupport.launchSignedIn(mode).also { tap("Workouts") }
    /** A plan with a superset pair; Bench Press has no rest of its own. */
    private fun pushPair() = runBlocking {
        // The pair shares groupId "g1", which makes the UI show it as a superset; the plan is
        // seeded before launch so the first sync already includes it.
        trainer().createTrainerPlan("Push Pair", "Push", "Pair them.", listOf(
            PlanExercise("Bench Press", rest = 0, groupId = "g1", groupType = "superset"),
            PlanExercise("Barbell Row", groupId = "g1", groupType = "superset")), today)
    }
    /** Waits for the text and clicks its first node (the tall screen shows it without scrolling). */
    private fun tap(text: String, substring: Boolean = false) {
        rule.waitForText(text, substring)
        // Index 0 takes the first match when the same text appears in several places.
        rule.onAllNodesWithText(text, substring = substring)[0].performClick()
    }
    /** Waits for the synced plan card's title, which is clickable; the saved library, which can load first, lists the same titles as plain text. */
    private fun card(title: String) = (hasText(title) and hasClickAction()).also { m -> rule.waitUntil(30_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() } }
    private fun addFromSearch(query: String, name: String) {
        // Replacement overwrites any earlier query instead of appending to it.
        field("Search exercise, muscle or equipment").performTextReplacement(query)
        tap(name)
    }

    // ── WORKOUTS ──

    @Test fun plansAreListedAndCardExpandsWithGroupBadgesAndNotes() {
        pushPair()
        openWorkouts().use {
            rule.waitForText("Lower Body Strength")
            rule.waitForText("Push Pair")
            // Before the card is expanded, neither its group badges nor its second exercise may
            // appear, so the sum must be zero.
            assertEquals(0, count("SUPERSET • LINKED") + count("Barbell Row"))
            rule.onNode(card("Push Pair")).performClick()
            // One badge for each exercise of the superset pair.
            waitCount("SUPERSET • LINKED", 2)
            assertTrue(count("Barbell Row") > 0)
            rule.onAllNodesWithContentDescription("Notes")[0].performClick()
            rule.waitForText("Pair them.")
            tap("Close")
            waitGone("Pair them.")
        }
    }

    @Test fun clientSeesOwnPlansWithoutTrainerActions() {
        openWorkouts(AppMode.CLIENT).use {
            rule.waitForText("Upper Body Basics")
            assertEquals(0, count("Lower Body Strength"))
            // A sum of zero shows that none of the trainer-only labels or sections are present.
            assertEquals(0, count("Edit") + count("Assign") + count("SAVED WORKOUT LIBRARY") + count("CREATE WORKOUT") + count("AI BUILD"))
        }
    }

    @Test fun startMakesRunWithStoreDefaultsSavesItAndOpensRun() {
        val store = LocalStore(AppTestSupport.context, AppMode.TRAINER)
        // These store defaults are set before Start so the new run is built from them.
        store.setDefaultRestSeconds(75)
        store.saveLastSet("Bench Press", SetEntry(60.0, 8, done = true))
        pushPair()
        openWorkouts().use {
            rule.waitForText("Push Pair")
            tap("Start")
            rule.waitForText("START WORKOUT")
            val run = store.loadActiveWorkout()!!
            assertEquals("Push Pair", run.plan.title)
            val bench = run.exercises[0].sets
            assertEquals(3, bench.size)
            // Traced: Bench Press was seeded with rest 0, and its first set takes rest 75 from the
            // store default and weight 60.0 and reps 8 from the saved last set.
            assertEquals(listOf(75, 60.0, 8), listOf(bench[0].rest, bench[0].weight, bench[0].reps))
            // Barbell Row has no saved last set, so the test expects rest 90 and weight 0.0.
            assertEquals(listOf(90, 0.0), run.exercises[1].sets[0].let { listOf(it.rest, it.weight) })
        }
    }

    @Test fun editOpensBuilderWithThePlan() {
        openWorkouts().use {
            tap("Edit")
            rule.waitForText("EDIT WORKOUT")
            // The builder's name field is prefilled with the plan title, so a field holding that
            // text must exist.
            field("Lower Body Strength").assertExists()
            rule.waitForText("SELECTED (4)")
        }
    }

    @Test fun assignSendsExistingPlanToChosenClient() {
        openWorkouts().use {
            rule.onNode(card("Lower Body Strength")).performClick()
            rule.waitForText("Walking Lunge")
            tap("Assign")
            tap("Ben Client")
            rule.waitForText("Lower Body Strength → Ben Client")
            // The card stays open when the message row shifts the list.
            assertTrue(count("Walking Lunge") > 0)
            // single fails unless the client has exactly one plan, namely the assigned copy with
            // all four exercises.
            val copy = runBlocking { trainer().allClientPlans("client-2") }.single()
            assertEquals("Lower Body Strength", copy.title)
            assertEquals(4, copy.exercises.size)
        }
    }

    @Test fun savedLibraryLoadsAndItsRowsEditAssignAndStart() {
        openWorkouts().use {
            rule.waitForText("SAVED WORKOUT LIBRARY")
            // A substring match finds the library row whose label contains this text.
            tap(" ASSIGN", substring = true)
            tap("Ava Client")
            rule.waitForText("Lower Body Strength → Ava Client")
            tap(" EDIT", substring = true)
            rule.waitForText("EDIT WORKOUT")
            rule.onAllNodesWithContentDescription("Back")[0].performClick()
            tap(" START", substring = true)
            rule.waitForText("START WORKOUT")
            // Starting from a library row must store an active run for that plan.
            assertEquals("Lower Body Strength", LocalStore(AppTestSupport.context, AppMode.TRAINER).loadActiveWorkout()!!.plan.title)
        }
    }

    @Test fun newOpensEmptyBuilder() {
        openWorkouts().use {
            tap("CREATE WORKOUT")
            rule.waitForText("SELECTED (0)")
            // An empty builder must not show the edit heading.
            assertEquals(0, count("EDIT WORKOUT"))
            rule.onAllNodesWithContentDescription("Back")[0].performClick()
            rule.waitForText("SAVED WORKOUT LIBRARY")
        }
    }

    @Test fun aiButtonOpensAiBuilder() {
        openWorkouts().use {
            tap("AI BUILD")
            rule.waitForText("AI WORKOUT BUILDER")
            // With an empty prompt the build button stays disabled; the set-text filter keeps the
            // prompt field out of the match.
            rule.onNode(hasText("BUILD WORKOUT") and !hasSetTextAction()).assertIsNotEnabled()
        }
    }

    @Test fun refreshResyncsPlansAndLibrary() {
        openWorkouts().use {
            rule.waitForText("SAVED WORKOUT LIBRARY")
            // Waiting for the synced card first means the plan created next can reach the screen
            // only through Refresh.
            card("Lower Body Strength")
            runBlocking { trainer().createTrainerPlan("Fresh Plan", "", "", listOf(PlanExercise("Plank")), today) }
            rule.onAllNodesWithContentDescription("Refresh")[0].performClick()
            // Two nodes: the new plan's card title and its library row.
            waitCount("Fresh Plan", 2)
        }
    }

    // ── BUILDER ──

    @Test fun builderAddsBySearchCategoryAndBodyMap() {
        openWorkouts().use {
            tap("CREATE WORKOUT")
            addFromSearch("goblet", "Goblet Squat")
            rule.waitForText("SELECTED (1)")
            // SELECTED keeps rising after each Clear, so Clear resets the search or filter but
            // keeps the selection.
            tap("Clear")
            tap("Exercise type")
            tap("Carry")
            // The test takes the disappearance of "All" as the sign that the Carry filter has been
            // applied.
            waitGone("All")
            tap("Farmer Carry")
            rule.waitForText("SELECTED (2)")
            tap("Clear")
            tap("Body map")
            tap("Calves")
            waitGone("BODY MAP")
            // A bench press row being absent confirms that the list is filtered to calves.
            assertEquals(0, count("Barbell Bench Press"))
            tap("Seated Calf Raise")
            rule.waitForText("SELECTED (3)")
        }
    }

    @Test fun builderShowMoreRevealsFurtherCatalogRows() {
        // Index 130 is far enough down the catalog that the row is not shown at first, which the
        // next assertion checks.
        val far = ExerciseCatalog.all[130].name
        openWorkouts().use {
            tap("CREATE WORKOUT")
            rule.waitForText("SELECTED (0)")
            assertEquals(0, count(far))
            rule.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(far))
            rule.onAllNodesWithText(far)[0].performClick()
            // Scrolling back to the top brings the SELECTED header back on screen so the wait can
            // find it.
            rule.onAllNodes(hasScrollAction())[0].performScrollToIndex(0)
            rule.waitForText("SELECTED (1)")
        }
    }

    @Test fun builderMovesRemovesGroupsSetsSchemeAndUpdatesEditedPlan() {
        openWorkouts().use {
            tap("Edit")
            rule.waitForText("SELECTED (4)")
            // Clicking the first node with the exercise name toggles that exercise's selection.
            val tick = { name: String -> rule.onAllNodesWithText(name)[0].performClick() }
            tick("Plank")
            // Grouping needs more than one selected exercise, so Superset stays disabled with
            // Plank alone.
            rule.onNode(hasText("Superset") and !hasSetTextAction()).assertIsNotEnabled()
            // These moves apply to the selected Plank; the saved order asserted below has Plank
            // second.
            repeat(3) { tap("Move up") }; tap("Move down")
            // These values go to the selected Plank and are checked against the saved plan at the
            // end.
            field("Sets").performTextReplacement("5")
            field("Target reps").performTextReplacement("30s")
            field("Rest seconds").performTextReplacement("45")
            // Unticking Plank leaves the next grouping to the squat and deadlift alone.
            tick("Plank")
            tick("Back Squat"); tick("Romanian Deadlift"); tap("Superset")
            tick("Walking Lunge"); tick("Plank"); tap("Monster / giant set")
            // One badge per grouped exercise, Walking Lunge and Plank.
            waitCount("MONSTER / GIANT SET", 2)
            // Setting Plank back to straight sets ungroups it, which the assertions expect as an
            // empty groupId and groupType.
            tick("Plank"); tap("Straight sets")
            tick("Walking Lunge"); tap("Remove")
            rule.waitForText("SELECTED (3)")
            tap("Save Workout")
            rule.waitForText("SAVED WORKOUT LIBRARY")
            val plans = runBlocking { trainer().trainerPlans() }
            val p = plans.single()
            // The id stays "plan-1", and single shows that editing updated the plan instead of
            // adding another.
            assertEquals("plan-1", p.id)
            assertEquals(listOf("Back Squat", "Plank", "Romanian Deadlift"), p.exercises.map { it.name })
            assertEquals(listOf("superset", "", "superset"), p.exercises.map { it.groupType })
            // The superset pair keeps one shared, non-blank groupId even though Plank sits between
            // them.
            assertTrue(p.exercises[0].groupId.isNotBlank() && p.exercises[0].groupId == p.exercises[2].groupId)
            assertEquals(listOf(5, "30s", 45, ""), p.exercises[1].let { listOf(it.sets, it.reps, it.rest, it.groupId) })
        }
    }

    @Test fun saveCreatesPlanWithTitleDateFocusAndNotes() {
        openWorkouts().use {
            tap("CREATE WORKOUT")
            field("Workout name").performTextInput("Leg Day")
            // Replacement overwrites whatever the date field already holds; the other fields take
            // appended input.
            field("Date (YYYY-MM-DD)").performTextReplacement("2030-01-02")
            field("Focus").performTextInput("Legs")
            field("Workout notes").performTextInput("Go slow")
            addFromSearch("goblet", "Goblet Squat")
            tap("Save Workout")
            rule.waitForText("SAVED WORKOUT LIBRARY")
            rule.waitForText("Leg Day")
            val p = runBlocking { trainer().trainerPlans() }.single { it.title == "Leg Day" }
            assertEquals(listOf("2030-01-02", "Legs", "Go slow", "Goblet Squat"), listOf(p.date, p.focus, p.notes, p.exercises.single().name))
            // Two plans: the seeded one and Leg Day.
            assertEquals(2, runBlocking { trainer().trainerPlans() }.size)
        }
    }

    @Test fun blankDateShowsErrorAndSavesNothing() {
        openWorkouts().use {
            tap("CREATE WORKOUT")
            field("Date (YYYY-MM-DD)").performTextReplacement("")
            tap("Save Workout")
            rule.waitForText("Use date YYYY-MM-DD")
            // The count stays at the single seeded plan, so an invalid date saves nothing.
            assertEquals(1, runBlocking { trainer().trainerPlans() }.size)
        }
    }

    @Test fun saveAndAssignWritesTheClientsCopy() {
        openWorkouts().use {
            tap("CREATE WORKOUT")
            field("Workout name").performTextInput("Pair Day")
            addFromSearch("goblet", "Goblet Squat")
            tap("Save + Assign")
            tap("Ben Client")
            rule.waitForText("SAVED WORKOUT LIBRARY")
            // The client receives exactly one plan, and the trainer's library also keeps it.
            assertEquals(listOf("Pair Day"), runBlocking { trainer().allClientPlans("client-2") }.map { it.title })
            assertTrue(runBlocking { trainer().trainerPlans() }.any { it.title == "Pair Day" })
        }
    }

    @Test fun buildFromClientDetailWritesTheClientsCopy() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            tap("Clients")
            tap("Ava Client")
            tap(" BUILD FOR CLIENT", substring = true)
            rule.waitForText("Build for Client • Ava Client")
            field("Workout name").performTextInput("Ava Day")
            addFromSearch("goblet", "Goblet Squat")
            tap("Save + Assign")
            // The builder closing and the client detail button returning show that the save
            // finished.
            waitGone("Build for Client • Ava Client")
            rule.waitForText(" BUILD FOR CLIENT", substring = true)
            val titles = runBlocking { trainer().allClientPlans("client-1") }.map { it.title }
            // The titles are passed as the failure message so a failure shows what the client
            // actually has.
            assertTrue(titles.toString(), "Ava Day" in titles)
        }
    }

    // ── AI BUILDER ──

    @Test fun aiBuilderPreviewsRebuildsAndHandsPlanToBuilder() {
        openWorkouts().use {
            tap("AI BUILD")
            val prompt = field("WORKOUT TYPE, EQUIPMENT, MUSCLES, EXCLUDE EXERCISES")
            // Two characters still leave the build button disabled; the longer prompt below
            // enables it.
            prompt.performTextInput("ab")
            rule.onNode(hasText("BUILD WORKOUT") and !hasSetTextAction()).assertIsNotEnabled()
            prompt.performTextReplacement("legs")
            tap("BUILD WORKOUT")
            rule.waitForText("REBUILD WORKOUT")
            rule.waitForText("Legs Workout")
            rule.waitForText("Stand-in plan for", substring = true)
            rule.waitForText("SETS 4 • REPS 5-8 • REST 150S")
            rule.waitForText("WARM-UP 40% x8, 60% x5, 80% x3")
            rule.waitForText("LANE STRENGTH")
            // Rebuilding with a new prompt must replace the preview title.
            prompt.performTextReplacement("push day")
            tap("REBUILD WORKOUT")
            rule.waitForText("Push Workout")
            tap("USE THIS WORKOUT")
            rule.waitForText("CREATE WORKOUT")
            field("Push Workout").assertExists()
            // The chosen plan reaches the builder with its title and all four exercises.
            rule.waitForText("SELECTED (4)")
            tap("Save Workout")
            rule.waitForText("SAVED WORKOUT LIBRARY")
            val plans = runBlocking { trainer().trainerPlans() }
            // Comparing sets of titles shows the AI plan was saved as a new plan beside the seeded
            // one.
            assertEquals(setOf("Lower Body Strength", "Push Workout"), plans.map { it.title }.toSet())
        }
    }
}
