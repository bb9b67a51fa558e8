/*
 * Drives the trainer or client app through Robolectric and a Compose test rule to check the
 * exercise library, its online search, the exercise info screen and the progress screen. Each test
 * starts the local servers first, launches the app with AppTestSupport and closes it through use,
 * so a second launch in the same test starts the app again over the same stored data and cache.
 * The private helpers find the search field, count matching text nodes and wait for the info
 * image, while the file-level scrollTo and pick scroll any scrollable container until a text shows
 * and then click it. Some tests seed state before launch, a committed bench press history or
 * settings written to LocalStore, so the screens can read it when they open.
 */
package com.brilelin.performance.core

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasAnyDescendant
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue: exercise library, online search (wger stand-in), exercise info; and PROGRESS from issue 4. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class ExercisesTest {
    /**
     * An empty rule launches nothing itself; it attaches to whatever activity AppTestSupport
     * launches in each test.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The exact request lists asserted below count only what happens after this setup, so each
     * test expects to see just its own wger requests.
     */
    @Before fun servers() = AppTestSupport.startServers()
    @After fun stop() = AppTestSupport.stopServers()

    /**
     * Navigates to the library and waits for its heading before the test body runs, and returns
     * the launch handle so the caller can close it with use.
     */
    private fun openLibrary(mode: AppMode = AppMode.TRAINER) = AppTestSupport.launchSignedIn(mode).also {
        rule.clickText("Exercises")
        rule.waitForText("EXERCISE LIBRARY")
    }

    /**
     * performTextReplacement swaps out the whole query instead of appending to it, so each call is
     * a fresh search.
     */
    private fun search(text: String) = rule.onNode(hasSetTextAction() and hasText("Search")).performTextReplacement(text)

    /**
     * fetchSemanticsNodes takes a snapshot without waiting, so a count that may still change needs
     * waitUntil around it.
     */
    private fun count(text: String, substring: Boolean = false) = rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().size

    /** Waits for an image whose description is [name] (the exercise info image). */
    private fun waitForImage(name: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasContentDescription(name)).fetchSemanticsNodes().isNotEmpty() }

    /** Commits one done set of 100 kg x 5 of the bench press through the store's own API, as the RUN save does. */
    private fun commitBenchHistory(mode: AppMode) {
        val bench = PlanExercise("Barbell Bench Press")
        val run = WorkoutRun(WorkoutPlan("h-1", "History", "", "", listOf(bench)))
        // The set is added after construction and marked done, so the history holds exactly one
        // 100 kg × 5 set for the stats tests to check.
        run.exercises += ExerciseRun(bench, mutableListOf(SetEntry(100.0, 5, done = true)))
        run.start(); run.finish()
        // The mode decides which store receives the history; the progress test commits under
        // CLIENT because it launches the client app.
        LocalStore(AppTestSupport.context, mode).commitWorkoutHistory(run)
    }

    @Test fun searchLocalCatalog() {
        openLibrary().use {
            // 515 is the whole local list with no query or filter, the same total the paging test
            // reads.
            rule.waitForText("515 exercises")
            rule.waitForText("Back Squat")
            search("larsen")
            rule.waitForText("Larsen Press")
            // The old row leaves only once the query has filtered the list, so this waits instead
            // of asserting at once.
            rule.waitUntil(5_000) { count("Back Squat") == 0 }
        }
    }

    @Test fun filterByMuscleEquipmentRegionAndType() {
        openLibrary().use {
            rule.pick("Muscle"); rule.waitForText("Choose Muscle"); rule.pick("Calves")
            rule.pick("Equipment"); rule.waitForText("Choose Equipment"); rule.pick("Machine / Dumbbells / Bodyweight")
            rule.pick("Body region"); rule.waitForText("Choose Body region"); rule.pick("Lower body")
            rule.pick("Exercise type"); rule.waitForText("Choose Exercise type"); rule.pick("Calf / ankle")
            rule.waitForText("Seated Calf Raise")
            assertEquals(0, count("Bird Dog"))
            // With a muscle chosen, the bare label Muscle no longer appears anywhere, so the chip
            // now shows the picked value.
            assertEquals(0, count("Muscle"))
            rule.pick("Clear")
            // The list stays at its first calf row (kept by key), where other rows now follow.
            rule.waitForText("Bird Dog")
            listOf("Muscle", "Equipment", "Body region", "Exercise type").forEach { rule.waitForText(it) }
            // Clear is offered only while a filter is set, so once pressed it disappears.
            assertEquals(0, count("Clear"))
        }
    }

    @Test fun bodyMapPicksMuscle() {
        openLibrary().use {
            rule.clickText("Body map")
            rule.waitForText("CLOSE")
            rule.pick("Glutes")
            // Waiting until CLOSE is gone makes sure the Glutes text read next is in the library,
            // not on the map.
            rule.waitUntil(5_000) { count("CLOSE") == 0 }
            rule.waitForText("Glutes")
            assertEquals(0, count("Arnold Press"))
            // Glutes narrows the list to 114 rows, so the first page of 100 ends in a Show more
            // button with that total.
            rule.scrollTo("Show more (100 / 114)")
        }
    }

    @Test fun showMorePagesTheListAndRestartsOnNewSearch() {
        openLibrary().use {
            rule.pick("Show more (100 / 515)")
            // Each press adds 100 rows: 100 / 515 becomes 200 / 515.
            rule.scrollTo("Show more (200 / 515)")
            search("e")
            // A new query resets paging to the first 100 rows whatever its total is, so only the
            // prefix is matched.
            rule.scrollTo("Show more (100 / ", substring = true)
        }
    }

    @Test fun onlineSearchAddsOnlyNewHits() {
        openLibrary().use {
            // The equipment filter keeps the local rows few, so the whole list is on screen.
            rule.pick("Equipment"); rule.pick("Barbell / Smith / Machine")
            search("press")
            // Sots Press is not a local row, so it can only come from the online result.
            rule.waitForText("Sots Press")
            // The request path carries the typed query, proving the online lookup used it.
            assertTrue(AppTestSupport.wger.requests.any { it.startsWith("/api/v2/exerciseinfo/?name__search=press") })
            // The wger bench press is also a local row, so it shows once.
            assertEquals(1, count("Barbell Bench Press"))
            assertEquals(0, count("Kettlebell Halo"))
            rule.clickText("Sots Press")
            // An online-only row still opens the info screen, with its Back button and the image
            // fetched for it.
            rule.onNodeWithContentDescription("Back").assertExists()
            waitForImage("Sots Press")
        }
    }

    @Test fun oneCharacterQueryIsNotSearchedOnline() {
        openLibrary().use {
            search("s")
            // The test clock moves 2 s ahead so any delayed search has had time to fire; the exact
            // list checked below then shows the one-letter query sent nothing.
            rule.mainClock.advanceTimeBy(2_000)
            rule.waitForIdle()
            search("sots")
            rule.waitForText("Sots Press")
            // substringBefore('&') drops any further parameters, so only the path and search term
            // are compared, and the list must hold just the sots lookup.
            assertEquals(listOf("/api/v2/exerciseinfo/?name__search=sots"), AppTestSupport.wger.requests.map { it.substringBefore('&') })
        }
    }

    @Test fun onlineMediaOffMakesNoRequestAndInfoShowsNotice() {
        // Both settings are written before launch, so the app reads them when it starts.
        LocalStore(AppTestSupport.context, AppMode.TRAINER).apply { setMediaEnabled(false); setExternalReferenceEnabled(false) }
        openLibrary().use {
            search("larsen")
            rule.clickText("Larsen Press")
            rule.waitForText("Online media is disabled in Settings.")
            rule.waitForText("ASTRA COACH")
            // No request reached the wger server, and the reference section heading is absent.
            assertEquals(emptyList<String>(), AppTestSupport.wger.requests.toList())
            assertEquals(0, count(" EXERCISE REFERENCE", substring = true))
        }
    }

    @Test fun exerciseInfoShowsHistoryStats() {
        commitBenchHistory(AppMode.TRAINER)
        openLibrary().use {
            search("bench press")
            rule.clickText("Barbell Bench Press")
            rule.waitForText("Est. 1RM")
            // From the single 100 kg × 5 set: 116.7 kg equals 100 × (1 + 5/30) rounded to one
            // decimal, best weight 100 kg, best reps 5, and 100 × 5 = 500 kg of volume.
            listOf("116.7 kg", "100 kg", "5", "500 kg").forEach { rule.waitForText(it) }
            rule.onNodeWithContentDescription("Back").performClick()
            search("dumbbell bench press")
            rule.clickText("Dumbbell Bench Press")
            rule.waitForText("Est. 1RM")
            // An exercise with no history shows a dash in each of the same four stat slots.
            assertEquals(4, count("—"))
        }
    }

    @Test fun exerciseInfoImageComesFromWgerWithAttributionAndCaches() {
        val media = "/media/stub-bench-press.png"
        // Both are lambdas, so each call recounts the request log as it stands at that moment.
        val lookups = { AppTestSupport.wger.requests.count { it.contains("name__search=Barbell+Bench+Press") } }
        val downloads = { AppTestSupport.wger.requests.count { it == media } }
        fun openBench() {
            search("bench press")
            rule.clickText("Barbell Bench Press")
            waitForImage("Barbell Bench Press")
        }
        openLibrary().use {
            openBench()
            rule.waitForText("Source: wger • License: CC-BY-SA 4.0 • Author: wger stub")
        }
        // After the first launch: exactly one name lookup and one image download.
        assertEquals(1, lookups()); assertEquals(1, downloads())
        val disk = File(AppTestSupport.context.cacheDir, "johnix_media")
        // The downloaded image landed in johnix_media under the cache dir, which the second launch
        // reads.
        assertTrue(disk.listFiles()!!.isNotEmpty())
        AppTestSupport.launch(AppMode.TRAINER).use {
            rule.clickText("Exercises")
            // A fresh start looks the exercise up again but reads the image from the disk cache.
            openBench()
            assertEquals(2, lookups()); assertEquals(1, downloads())
            // Reopened with the disk cache gone: the lookup and the bitmap come from memory.
            rule.onNodeWithContentDescription("Back").performClick()
            disk.listFiles()!!.forEach { it.delete() }
            rule.clickText("Barbell Bench Press")
            waitForImage("Barbell Bench Press")
            // The counts are still 2 and 1, so reopening the exercise made no network request.
            assertEquals(2, lookups()); assertEquals(1, downloads())
        }
    }

    @Test fun exerciseInfoShowsAstraGuideAndReference() {
        openLibrary().use {
            search("bench press")
            rule.clickText("Barbell Bench Press")
            rule.waitForText("ASTRA COACH")
            rule.waitForText("The main horizontal press for the chest.")
            rule.waitForText("HOW TO")
            rule.waitForText("1. Lower to the lower chest")
            // The reference section lies below the guide, so it is reached by scrolling rather
            // than by waiting.
            rule.scrollTo(" EXERCISE REFERENCE", substring = true)
        }
    }

    @Test fun howToFallsBackWithoutAstraGuide() {
        openLibrary().use {
            // With johnix stopped the Astra guide request fails, which brings in the fallback
            // texts below.
            AppTestSupport.johnix.stop()
            search("bench press")
            rule.clickText("Barbell Bench Press")
            rule.waitForText("Astra info is temporarily unavailable.")
            // Steps of its movement category, and the wger description under HOW TO.
            rule.waitForText("1. Set a stable stance and brace before the first rep.")
            rule.waitForText("Lie on a flat bench, lower the bar to the mid chest and press it back up.")
            // A category with no steps of its own gets the generic how-to text.
            rule.onNodeWithContentDescription("Back").performClick()
            search("barbell shrug")
            rule.clickText("Barbell Shrug")
            rule.waitForText("Astra info is temporarily unavailable.")
            rule.waitForText("Set the bar and your body so the load is balanced before the first rep.", substring = true)
            rule.waitForText("Exercise media unavailable. Workout logging still works offline.")
        }
    }

    @Test fun progressShowsRecordsInKgAndLb() {
        // The history goes into the CLIENT store because this test launches the client app.
        commitBenchHistory(AppMode.CLIENT)
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            rule.clickText("Progress")
            rule.waitForText("PROGRESS")
            rule.waitForText("Barbell Bench Press")
            listOf("116.7 kg", "100 kg", "5").forEach { rule.waitForText(it) }
            rule.onNodeWithContentDescription("Settings").performClick()
            rule.clickText("Imperial")
            rule.clickText("Progress")
            // Imperial converts the same records: 116.67 × 2.20462 ≈ 257.2 lb and 100 × 2.20462 ≈
            // 220.5 lb.
            listOf("257.2 lb", "220.5 lb").forEach { rule.waitForText(it) }
        }
    }

    @Test fun progressWithoutHistoryShowsEmptyText() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            rule.clickText("Progress")
            rule.waitForText("No completed exercise data yet.")
        }
    }
}

/** Scrolls every scrollable container (lists, chip rows, dialogs, sheets) that holds [text] until it shows. */
private fun ComposeTestRule.scrollTo(text: String, substring: Boolean = false) {
    val target = hasText(text, substring = substring)
    // Containers that already hold the node first; else search the lazy lists, topmost (dialogs) first.
    val holders = onAllNodes(hasScrollAction() and hasAnyDescendant(target))
    // When no container already holds the node, for example a lazy list that has not composed it
    // yet, every scrollable node is tried.
    val scrollers = if (holders.fetchSemanticsNodes().isNotEmpty()) holders else onAllNodes(hasScrollAction())
    // runCatching turns a container that cannot reach the target into a skip, and the loop stops
    // at the first one that scrolls to it.
    for (i in scrollers.fetchSemanticsNodes().indices.reversed()) if (runCatching { scrollers[i].performScrollToNode(target) }.isSuccess) break
    // The final wait fails the test if no container brought the text into the tree.
    waitForText(text, substring)
}

/** Scrolls [text] into view wherever it is and clicks it. */
private fun ComposeTestRule.pick(text: String) {
    scrollTo(text)
    // When several nodes share the text, the first in tree order is clicked.
    onAllNodesWithText(text)[0].performClick()
}
