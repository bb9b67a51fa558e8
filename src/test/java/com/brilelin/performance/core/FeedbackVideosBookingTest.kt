/*
 * Checks client feedback and the trainer inbox, technique video upload and review, and session
 * booking end to end, often switching between the client and trainer apps within one test. Data
 * moves both ways: some tests seed feedback or session requests through backend calls made as the
 * client or the trainer and then check the app, while others act in the app and afterwards read
 * the result back through a trainer backend session. The document picker and the video player are
 * answered through Robolectric shadows of the launched activity. Stopping johnix in the middle of
 * a test drives the failure paths, which must show Connection refused while keeping what the user
 * typed.
 */
package com.brilelin.performance.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
 * Issue: client feedback and the trainer inbox, technique videos and session booking, from each app's start.
 * 320dp wide: on a wider screen Robolectric measures a dialog at two widths each pass, and a text field in
 * an AlertDialog then never lets Compose get idle (a test-environment loop, not an app fault).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h3000dp")
class FeedbackVideosBookingTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun servers() = AppTestSupport.startServers()
    @After fun stop() = AppTestSupport.stopServers()

    /**
     * Each call opens a fresh backend session with that account's password, used to seed data or
     * to read back what the app sent.
     */
    private fun trainer() = AppTestSupport.backendAs(AppTestSupport.TRAINER, "trainer123")
    private fun ava() = AppTestSupport.backendAs(AppTestSupport.AVA, "client123")
    /**
     * Editable nodes are excluded because a text field can carry the same text as a button.
     */
    private fun button(text: String) = rule.onNode(hasText(text) and !hasSetTextAction())
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Passes once no node with the text is left; the 15 s limit leaves room for the list to reload
     * after an inbox action.
     */
    private fun waitGone(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** Client app after its profile has synced (the header shows the client's name), on a HOME tile. */
    private fun clientOn(tile: String) { rule.waitForText("Ava Client"); rule.clickText(tile) }

    private fun feedbackFromAva(exercise: String, category: String, note: String, planId: String = "") = runBlocking {
        // The kind passed is general when no exercise is named and exercise otherwise, which is
        // what makes the inbox rows read as the exercise name or the category.
        ava().submitTrainingFeedback("client-1", "test:$note", if (exercise.isBlank()) "general" else "exercise", planId, "", "", "", exercise, category, null, "", null, false, "", null, note)
    }

    /** Taps UPLOAD VIDEO and answers the document picker with uri (null = cancelled). */
    @Suppress("UNCHECKED_CAST")
    private fun pickVideo(scenario: ActivityScenario<*>, uri: Uri?) {
        rule.clickText("UPLOAD VIDEO")
        // Waiting for idle lets the click's activity launch reach the shadow before it is read.
        rule.waitForIdle()
        (scenario as ActivityScenario<Activity>).onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            // The picker has to be an open-document request; any other action fails here before a
            // result is sent.
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
            // A null uri answers RESULT_CANCELED, the same as backing out of the picker, and the
            // reply intent then carries no data.
            shadowOf(a).receiveResult(started.intent, if (uri != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().setData(uri))
        }
    }

    private fun sendGeneralFeedback(message: String) {
        clientOn("Feedback")
        field("Message").performTextInput(message)
        button("SEND FEEDBACK").performClick()
        // Waiting for the confirmation keeps the caller from closing the app before the send
        // finishes.
        rule.waitForText("Sent. Alex can see this feedback in the trainer inbox.")
    }

    @Test fun clientSendsGeneralFeedback() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            clientOn("Feedback")
            rule.waitForText("SEND FEEDBACK")
            button("SEND FEEDBACK").assertIsNotEnabled()
            field("Message").performTextInput("   ")
            // The button stays disabled while the message is empty or only spaces.
            button("SEND FEEDBACK").assertIsNotEnabled()
            // Matching the Coach node that has a Training sibling selects the category chip rather
            // than any other Coach text.
            rule.onNode(hasText("Coach") and hasClickAction() and hasAnySibling(hasText("Training"))).performClick()
            rule.clickText("2")
            field("Message").performTextReplacement("More mobility work please")
            button("SEND FEEDBACK").assertIsEnabled().performClick()
            rule.waitForText("Sent. Alex can see this feedback in the trainer inbox.")
            // The message clears, so the button is off again.
            button("SEND FEEDBACK").assertIsNotEnabled()
        }
        // single() also fails if more than one open item exists for the client, so the one send
        // produced exactly one item.
        val sent = runBlocking { trainer().trainingFeedback("open", "client-1", 20) }.single()
        assertEquals(listOf("general", "coach", 2, "More mobility work please", ""), listOf(sent.kind, sent.category, sent.rating, sent.note, sent.planId))
        // The source key starts with the kind and the category, general:coach:.
        assertTrue(sent.sourceKey, sent.sourceKey.startsWith("general:coach:"))
    }

    @Test fun feedbackSendFailureShowsTheErrorAndKeepsTheMessage() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            clientOn("Feedback")
            field("Message").performTextInput("Knee feels better")
            // johnix stops only after the message is typed, so it is the send alone that fails.
            AppTestSupport.johnix.stop()
            button("SEND FEEDBACK").performClick()
            rule.waitForText("Connection refused", substring = true)
            rule.onAllNodesWithText("Sent", substring = true).assertCountEquals(0)
            field("Message").assert(hasText("Knee feels better"))
            // No Sent text appears, the typed message is kept and the button stays enabled for a
            // retry.
            button("SEND FEEDBACK").assertIsEnabled()
        }
    }

    @Test fun feedbackSentFromTheClientAppShowsUpInTheTrainerInbox() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use { sendGeneralFeedback("Loving the new plan") }
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("CLIENT FEEDBACK")
            // The inbox card carries the open count, 1 here.
            rule.onNode(hasText("CLIENT FEEDBACK")).assert(hasText("1"))
            rule.clickText("Ava Client — training")
            rule.waitForText("Loving the new plan")
        }
    }

    @Test fun trainerRepliesAcknowledgesAndResolvesFeedback() {
        val squat = feedbackFromAva("Back Squat", "technique_question", "Knees cave in?", "plan-1")
        val general = feedbackFromAva("", "program", "Too many lunges")
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("CLIENT FEEDBACK")
            // Both seeded items are open before any action.
            rule.onNode(hasText("CLIENT FEEDBACK")).assert(hasText("2"))
            rule.clickText("Ava Client — Back Squat")
            rule.waitForText("TECHNIQUE QUESTION")
            field("Your response").performTextInput("Push the knees out")
            button("SEND REPLY").performClick()
            // A reply takes the squat item out of the open list, so its row goes and the count
            // drops from 2 to 1.
            waitGone("Ava Client — Back Squat")
            rule.onNode(hasText("CLIENT FEEDBACK")).assert(hasText("1"))
            rule.clickText("Ava Client — program")
            field("Your response").performTextInput("Swapped them for step-ups")
            button("RESOLVE").performClick()
            // Nothing open is left, so the inbox card is hidden.
            waitGone("CLIENT FEEDBACK")
        }
        val t = trainer()
        // A reply leaves an item acknowledged, while RESOLVE marks it resolved; each state holds
        // exactly one item, together with its reply text.
        val acknowledged = runBlocking { t.trainingFeedback("acknowledged", null, 20) }.single()
        assertEquals(listOf(squat.id, "Push the knees out"), listOf(acknowledged.id, acknowledged.trainerReply))
        val resolved = runBlocking { t.trainingFeedback("resolved", null, 20) }.single()
        assertEquals(listOf(general.id, "Swapped them for step-ups"), listOf(resolved.id, resolved.trainerReply))
    }

    @Test fun inboxOpensTheClientOrTheWorkoutItNames() {
        feedbackFromAva("Back Squat", "too_heavy", "Bar felt heavy", "plan-1")
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("CLIENT FEEDBACK")
            rule.clickText("Ava Client — Back Squat")
            // The item names plan-1, and Modify workout leads to the workouts screen that lists
            // the plan.
            button("Modify workout").performClick()
            rule.waitForText("WORKOUTS")
            rule.waitForText("Lower Body Strength")
            rule.clickText("Home")
            rule.clickText("CLIENT FEEDBACK")
            rule.clickText("Ava Client — Back Squat")
            // Open client on the same item leads to the clients screen instead.
            button("Open client").performClick()
            rule.waitForText("Tap a client to open the coach-control profile.")
            rule.waitForText("Ava Client")
        }
    }

    @Test fun inboxCountsEveryOpenItemButListsFive() {
        (1..6).forEach { feedbackFromAva("", "app", "Note $it") }
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("CLIENT FEEDBACK")
            // The card counts all six open items.
            rule.onNode(hasText("CLIENT FEEDBACK")).assert(hasText("6"))
            rule.waitForText("Ava Client — app")
            // The list stops at five rows even though six are open.
            rule.onAllNodesWithText("Ava Client — app").assertCountEquals(5)
        }
    }

    /**
     * The cast gives onActivity a typed Activity, which shadowOf needs.
     */
    @Suppress("UNCHECKED_CAST")
    @Test fun clientUploadsAVideoAndTheTrainerReviewsIt() {
        // Four known bytes let the stored upload be compared byte for byte; deleteOnExit removes
        // the temp file when the JVM ends.
        val file = File.createTempFile("squat", ".mp4").apply { writeBytes(byteArrayOf(1, 2, 3, 4)); deleteOnExit() }
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use { s ->
            clientOn("Technique Videos")
            rule.waitForText("No videos yet.")
            field("Exercise").performTextInput("Goblet Squat")
            field("Notes").performTextInput("Do my heels lift?")
            pickVideo(s, Uri.fromFile(file))
            // The new video shows as pending until a trainer reviews it.
            rule.waitForText("PENDING")
            rule.onAllNodesWithText("Goblet Squat").assertCountEquals(1)
            rule.waitForText("Do my heels lift?")
        }
        val video = runBlocking { trainer().videos("client-1") }.single()
        // Reading the object at the video's storagePath returns the same four bytes, so the upload
        // kept the file's content exactly.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), runBlocking { trainer().injuryPhotoBytes(video.storagePath) })
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use { s ->
            rule.clickText("Technique Videos")
            rule.clickText("Ben Client")
            // The other client has no videos, so the list is scoped to the chosen client.
            rule.waitForText("No videos yet.")
            rule.clickText("Ava Client")
            rule.clickText("Goblet Squat")
            // Open video hands a player a URL that answers the uploaded bytes without the app's header.
            button("Open video").performClick()
            rule.waitForIdle()
            var started: Intent? = null
            (s as ActivityScenario<Activity>).onActivity { started = shadowOf(it).nextStartedActivity }
            assertEquals(Intent.ACTION_VIEW, started!!.action)
            assertArrayEquals(byteArrayOf(1, 2, 3, 4), URL(started!!.dataString).readBytes())
            field("Coach feedback").performTextInput("Sit back a little more")
            button("SAVE REVIEW").performClick()
            rule.waitForText("Coach feedback: Sit back a little more")
            // Saving a review turns the status from pending to reviewed.
            rule.waitForText("REVIEWED")
        }
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            clientOn("Technique Videos")
            // After a relaunch the client app shows the trainer's review.
            rule.waitForText("Coach feedback: Sit back a little more")
        }
    }

    @Test fun cancelledOrUnreadablePickUploadsNothing() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use { s ->
            clientOn("Technique Videos")
            field("Exercise").performTextInput("Deadlift")
            pickVideo(s, null)
            rule.waitForIdle()
            // The cancelled pick leaves the list empty.
            rule.waitForText("No videos yet.")
            // A file URI to a file that does not exist cannot be read; the error names the file
            // and the exercise field keeps its text.
            pickVideo(s, Uri.fromFile(File(System.getProperty("java.io.tmpdir"), "missing-video.mp4")))
            rule.waitForText("missing-video.mp4", substring = true)
            field("Exercise").assert(hasText("Deadlift"))
        }
        // Neither pick reached the backend.
        assertEquals(0, runBlocking { trainer().videos("client-1") }.size)
    }

    @Test fun clientRequestsASession() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            clientOn("IRL Sessions")
            rule.waitForText("1:1 Coaching Session")
            // Both products show their duration, price, place and description.
            listOf("60 min • 70 EUR", "Studio", "Technique and programming review.", "Online Check-in Call", "30 min • 35 EUR").forEach { rule.waitForText(it) }
            field("What do you want to work on?").performTextInput("Deadlift form")
            // The assertion below ties this first REQUEST SESSION button to prod-1.
            rule.onAllNodesWithText("REQUEST SESSION")[0].performClick()
            rule.waitForText("Request sent")
            // The note field clears after a successful request.
            rule.onAllNodesWithText("Deadlift form").assertCountEquals(0)
        }
        val r = runBlocking { trainer().sessionRequests() }.single()
        assertEquals(listOf("client-1", "prod-1", "pending", "Deadlift form"), listOf(r.clientId, r.productId, r.status, r.clientNote))
    }

    @Test fun trainerApprovesOrDeclinesEachRequest() {
        val a = ava()
        // The requests are made in order, so the prod-2 check-in is the newer one and lists first.
        runBlocking { a.requestSession("client-1", "prod-1", "Squat depth"); a.requestSession("client-1", "prod-2", "Monthly check-in") }
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.clickText("IRL Sessions")
            rule.waitForText("Squat depth")
            rule.waitForText("Monthly check-in")
            rule.onAllNodesWithText("Session request").assertCountEquals(2)
            rule.onAllNodesWithText("PENDING").assertCountEquals(2)
            // Newest first: the check-in request is the first card.
            rule.onAllNodesWithText("APPROVE")[0].performClick()
            rule.waitForText("APPROVED")
            // Decided cards keep their buttons, so index 1 still points at the second card, the
            // squat depth request.
            rule.onAllNodesWithText("DECLINE")[1].performClick()
            rule.waitForText("DECLINED")
            rule.onAllNodesWithText("PENDING").assertCountEquals(0)
            val status = runBlocking { trainer().sessionRequests() }.associate { it.clientNote to it.status }
            assertEquals(mapOf("Monthly check-in" to "approved", "Squat depth" to "declined"), status)
            // A failed update shows the error on the screen instead of crashing the app.
            AppTestSupport.johnix.stop()
            // With the backend down, approving the declined card fails: the error shows and the
            // card stays declined.
            rule.onAllNodesWithText("APPROVE")[1].performClick()
            rule.waitForText("Connection refused", substring = true)
            rule.onAllNodesWithText("DECLINED").assertCountEquals(1)
        }
    }
}
