/*
 * Walks the trainer app from its start through the clients list, a client's detail and the
 * injuries screen, and checks the client's own view of injuries. Each test first writes its data
 * through the real backend client (as the trainer or as a client) against newly started servers.
 * It then navigates with helpers that scroll whichever list holds a node before touching it.
 * Results are checked both as on-screen text and by reading the server back through the backend
 * client. Dialogs here settle through the narrow screen width rather than the dialog layout pass.
 */
package com.brilelin.performance.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Issue: clients, client detail and injuries, each job from the app's start.
 * 320dp wide: Robolectric never settles a dialog narrower than the screen that holds a text field.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h3000dp")
class ClientsTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun servers() = AppTestSupport.startServers()
    @After fun stop() = AppTestSupport.stopServers()

    /**
     * Each call signs in again, so the result always carries a session for the given account.
     */
    private fun backend(email: String = AppTestSupport.TRAINER, password: String = "trainer123") = AppTestSupport.backendAs(email, password)

    /**
     * A 4 × 4 RGB PNG in a temp file removed when the JVM exits; any readable image will do for
     * upload and display.
     */
    private fun pngFile(): File = File.createTempFile("injury", ".png").also { it.deleteOnExit(); ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }

    /** Trainer app → Clients → the named client's detail. */
    private fun openClient(name: String = "Ava Client"): ActivityScenario<*> {
        // Waiting for the injury card text confirms the detail screen has loaded before the
        // scenario is returned.
        val s = AppTestSupport.launchSignedIn(AppMode.TRAINER)
        rule.clickText("Clients")
        rule.clickText(name)
        rule.waitForText("Injury check / history")
        return s
    }

    private fun openInjuries(): ActivityScenario<*> = openClient().also { rule.clickText("Injury check / history"); rule.waitForText("INJURIES & LIMITATIONS") }

    private fun field(label: String, text: String) {
        // The field may sit below the fold of the screen or of a dialog, so it is scrolled into
        // view before its text is replaced.
        reveal(hasSetTextAction() and hasText(label))
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    }

    private fun button(text: String) {
        rule.waitForText(text)
        // Excluding text fields keeps a field whose label or content equals the button text from
        // being clicked instead.
        reveal(hasText(text) and !hasSetTextAction())
        rule.onAllNodes(hasText(text) and !hasSetTextAction())[0].performClick()
    }

    /** Scrolls whichever list (screen or dialog) holds the node. */
    private fun reveal(m: SemanticsMatcher) {
        val lists = rule.onAllNodes(hasScrollAction())
        // performScrollToNode throws when the node is not inside that container, so each
        // scrollable container is tried in turn. If none holds the node, nothing is scrolled and
        // the caller acts on the node as it is.
        for (i in lists.fetchSemanticsNodes().indices) if (runCatching { lists[i].performScrollToNode(m) }.isSuccess) return
    }

    private fun gone(text: String) = assertTrue("$text still shown", rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())

    @Suppress("UNCHECKED_CAST")
    private fun pickFile(s: ActivityScenario<*>, file: File) = (s as ActivityScenario<ComponentActivity>).onActivity { a ->
        val shadow = shadowOf(a)
        // Answers the activity's latest request for a result, the file picker opened by "Image",
        // with RESULT_OK and the file's URI. It must run after that button is clicked.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Saves a right-shoulder injury with pain 4 for client-1 as the trainer. A coach note is added
     * on the saved record's id only when the coach text or the restriction is non-blank.
     */
    private fun seedInjury(photoPath: String = "", coach: String = "", restriction: String = ""): InjuryRecord {
        val b = backend()
        return runBlocking {
            b.saveInjury(InjuryRecord(clientId = "client-1", bodyArea = "Shoulder", side = "right", problemName = "Impingement", painLevel = 4, photoPath = photoPath))
                .also { if (coach.isNotBlank() || restriction.isNotBlank()) b.saveInjuryCoachNote(it.id, coach, restriction) }
        }
    }

    @Test fun clientsListOpensClientDetail() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("Clients")
            rule.waitForText("CLIENTS")
            rule.waitForText("Ben Client")
            rule.clickText("Ava Client")
            rule.waitForText("Client Profile #client-1", substring = true)
            button("←")
            rule.waitForText("CLIENTS")
        }
    }

    @Test fun clientsEmptyWhenNoneLinked() {
        // A newly signed-up trainer has no clients linked, so the list shows its empty message.
        runBlocking { JohnixBackend(AppTestSupport.context).signUp("solo@example.com", "secret123") }
        AppTestSupport.launchSignedIn(AppMode.TRAINER, "solo@example.com", "secret123").use {
            rule.clickText("Clients")
            rule.waitForText("No linked clients yet.")
        }
    }

    @Test fun clientDetailLoadsDossier() {
        // Signed in as the client, the test uploads a video and saves a workout with one exercise
        // note. The detail screen must then show the log id that saveWorkout returned, the video,
        // its note and the count of exercise notes.
        val ava = backend(AppTestSupport.AVA, "client123")
        val logId = runBlocking {
            val me = ava.myClientProfile()!!
            ava.uploadVideo(me.id, Uri.fromFile(pngFile()), "Goblet Squat", "Check my depth")
            val run = WorkoutRun(WorkoutPlan("cplan-1", "Upper Body Basics", "Push and pull", "", emptyList()), startedAt = 1_000L,
                exercises = mutableListOf(ExerciseRun(PlanExercise("Bench Press"), mutableListOf(), note = "Elbow felt fine")))
            ava.saveWorkout(run, me)
        }
        // Makes "Active injuries: 1". The other expected texts are not written by this test, so
        // they come from the server's starting data for this client.
        seedInjury()
        openClient().use {
            rule.waitForText("Calves tight after hiking")
            rule.waitForText("Energy 4/10 • Sleep 3/10")
            rule.waitForText("Upper Body Basics")
            rule.waitForText("Log #$logId")
            rule.waitForText("Goblet Squat")
            rule.waitForText("Check my depth")
            rule.waitForText("Exercise notes: 1")
            rule.waitForText("Active injuries: 1")
            rule.waitForText("ava@example.com")
            rule.waitForText("No deep knee flexion under load")
            rule.waitForText("Likes short rests")
            rule.waitForText("Experience: intermediate")
            rule.waitForText("Train: 3 days/week")
            rule.waitForText("168 cm • 62 kg")
            rule.waitForText("ASSIGNED PROGRAM / WORKOUTS")
        }
    }

    @Test fun assignWorkoutFromDialog() {
        openClient().use {
            rule.waitForText("Upper Body Basics")
            button(" ASSIGN WORKOUT")
            rule.waitForText("Assign Workout")
            button("Lower Body Strength")
            rule.waitForText("Workout assigned")
            // Waits for the dialog to close before checking that the new plan shows on the detail
            // screen and is stored on the server.
            rule.waitUntil(15_000) { rule.onAllNodesWithText("Close").fetchSemanticsNodes().isEmpty() }
            rule.waitForText("Lower Body Strength")
            assertTrue(runBlocking { backend().allClientPlans("client-1") }.any { it.title == "Lower Body Strength" })
        }
    }

    @Test fun assignWorkoutFailureShowsError() {
        openClient().use {
            rule.waitForText("Upper Body Basics")
            button(" ASSIGN WORKOUT")
            // Stopping the server after the dialog opens makes the assign call fail. The error is
            // shown and the success message never appears.
            AppTestSupport.johnix.stop()
            button("Lower Body Strength")
            rule.waitForText("Connection refused", substring = true)
            gone("Workout assigned")
        }
    }

    @Test fun buildForClientOpensBuilder() {
        openClient().use {
            button(" BUILD FOR CLIENT")
            rule.waitForText("Build for Client • Ava Client")
        }
    }

    @Test fun injuriesCardOpensInjuriesAndBackReturnsToDetail() {
        openInjuries().use {
            rule.waitForText("No injuries or limitations recorded.")
            button("←")
            rule.waitForText("Injury check / history")
        }
    }

    @Test fun trainerAddsInjuryWithImageAndViewsPhoto() {
        openInjuries().use { s ->
            button("Add")
            rule.waitForText("Add injury / limitation")
            field("Body area / injury type", "Knee")
            button("Side: Bilateral"); button("Left")
            field("Problem name / limitation", "Patellar pain")
            field("Pain level / severity", "7")
            field("Date started", "2025-01-10")
            field("Aggravating movements", "Deep squats")
            field("Exercises to avoid or modify", "Jump lunges")
            field("Notes", "Worse after running")
            button("Image")
            // The picker result must arrive before Save. "Remove" appearing shows that the image
            // was attached.
            pickFile(s, pngFile())
            rule.waitForText("Remove")
            button("Save")
            rule.waitForText("Saved ✓")
            listOf("Knee • left", "Patellar pain", "Pain 7/10 • active", "Started 2025-01-10", "Aggravates: Deep squats", "Avoid: Jump lunges", "Worse after running")
                .forEach { rule.waitForText(it) }
            val saved = runBlocking { backend().injuries("client-1") }.single()
            // The uploaded photo is stored under the client's injuries path.
            assertTrue(saved.photoPath, saved.photoPath.startsWith("injuries/client-1/"))
            button("View injury photo")
            // The loaded photo is found by its content description, which is the problem name.
            rule.waitUntil(15_000) { rule.onAllNodes(hasContentDescription("Patellar pain")).fetchSemanticsNodes().isNotEmpty() }
            gone("Photo unavailable")
            button("Close")
        }
    }

    @Test fun missingPhotoShowsUnavailable() {
        seedInjury(photoPath = "injuries/client-1/gone.png")
        openInjuries().use {
            button("View injury photo")
            rule.waitForText("Photo unavailable")
        }
    }

    /**
     * Save stays disabled until both the area and the problem are filled. A pain of 15 is shown as
     * 10/10.
     */
    @Test fun injuryFormNeedsAreaAndProblemAndClampsPain() {
        openInjuries().use {
            button("Add")
            rule.onNode(hasText("Save") and !hasSetTextAction()).assertIsNotEnabled()
            field("Body area / injury type", "Hip")
            rule.onNode(hasText("Save") and !hasSetTextAction()).assertIsNotEnabled()
            field("Problem name / limitation", "Flexor strain")
            field("Pain level / severity", "15")
            rule.onNode(hasText("Save") and !hasSetTextAction()).assertIsEnabled()
            button("Save")
            rule.waitForText("Pain 10/10 • active")
        }
    }

    @Test fun trainerCoachNoteAndRestriction() {
        seedInjury()
        openInjuries().use {
            button("Coach note")
            rule.waitForText("Coach note / training restriction")
            field("Coach note", "Progress slowly")
            field("Training restriction", "No overhead pressing")
            button("Save")
            rule.waitForText("Coach: Progress slowly")
            rule.waitForText("Training restriction: No overhead pressing")
            assertEquals("No overhead pressing", runBlocking { backend().injuries("client-1") }.single().trainingRestrictions)
        }
    }

    @Test fun trainerEditKeepsPhotoAndCoachNote() {
        val photo = runBlocking { backend().uploadInjuryPhoto("client-1", Uri.fromFile(pngFile())) }
        // Seeds an injury with an uploaded photo and a coach note. Editing only the pain must
        // leave the photo path and the restriction as they were.
        seedInjury(photoPath = photo, coach = "Watch the arc", restriction = "Light loads")
        openInjuries().use {
            button("Edit")
            rule.waitForText("Edit injury / limitation")
            field("Pain level / severity", "2")
            button("Save")
            rule.waitForText("Pain 2/10 • active")
            rule.waitForText("Coach: Watch the arc")
            rule.waitForText("View injury photo")
            val saved = runBlocking { backend().injuries("client-1") }.single()
            assertEquals(photo, saved.photoPath)
            assertEquals("Light loads", saved.trainingRestrictions)
        }
    }

    /**
     * With the seeded pain of 4, resolving and reopening change only the status shown after "Pain
     * 4/10".
     */
    @Test fun resolveAndReopenInjury() {
        seedInjury()
        openInjuries().use {
            button("RESOLVE")
            rule.waitForText("Resolved ✓")
            rule.waitForText("Pain 4/10 • resolved")
            button("REOPEN")
            rule.waitForText("Reopened ✓")
            rule.waitForText("Pain 4/10 • active")
        }
    }

    @Test fun deleteInjury() {
        seedInjury()
        openInjuries().use {
            button("Delete")
            rule.waitForText("Deleted ✓")
            rule.waitForText("No injuries or limitations recorded.")
            assertTrue(runBlocking { backend().injuries("client-1") }.isEmpty())
        }
    }

    @Test fun clientSeesOwnInjuriesWithoutCoachNoteAndEdits() {
        // The client sees the training restriction but neither the coach's remark nor the "Coach
        // note" button, and can still edit the record.
        seedInjury(coach = "Private coach remark", restriction = "No overhead pressing")
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            rule.clickText("Injuries 1")
            rule.waitForText("Impingement")
            rule.waitForText("Training restriction: No overhead pressing")
            gone("Coach: Private coach remark")
            gone("Coach note")
            button("Edit")
            field("Pain level / severity", "5")
            button("Save")
            rule.waitForText("Pain 5/10 • active")
            button("←")
            // Back returns the client to HOME, where the injury count still reads 1 and the
            // injuries screen is gone.
            rule.waitForText("Injuries 1")
            gone("INJURIES & LIMITATIONS")
        }
    }
}
