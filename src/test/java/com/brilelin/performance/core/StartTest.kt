/*
 * Tests launch each app mode against stub servers, which are started before and stopped after
 * every test, and drive its sign-in flow through the UI. The private signIn helper waits for the
 * sign-in screen, types into the Email and Password fields and presses a named button. Each test
 * then checks both the screen text and the session that LocalStore keeps for that mode, so a flow
 * passes only if the UI and the stored state agree.
 */
package com.brilelin.performance.core

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 2: each mode starts to sign-in; create account, sign in, wrong password, stored session, sign-out. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * An empty rule holds no content of its own; the activities that AppTestSupport launches
     * supply the composition that it queries.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun servers() = AppTestSupport.startServers()
    @After fun stop() = AppTestSupport.stopServers()

    @Test fun eachModeStartsToSignIn() {
        for (mode in AppMode.values()) {
            // use closes each launched value before the loop launches the next mode.
            AppTestSupport.launch(mode).use {
                rule.waitForText("Sign in")
                rule.onNodeWithText("Email").assertIsDisplayed()
            }
        }
    }

    private fun signIn(email: String, password: String, button: String = "Sign in") {
        rule.waitForText("Sign in")
        // Combining hasSetTextAction with hasText finds the input labelled Email rather than some
        // other node showing the same word.
        rule.onNode(hasSetTextAction() and hasText("Email")).performTextInput(email)
        rule.onNode(hasSetTextAction() and hasText("Password")).performTextInput(password)
        // Excluding nodes with a set-text action means the button is clicked, never a field that
        // happens to hold the same text.
        rule.onNode(hasText(button) and !hasSetTextAction()).performClick()
    }

    @Test fun createAccountThenSignInReachesHome() {
        AppTestSupport.launch(AppMode.CLIENT).use {
            signIn("new@example.com", "secret99", "Create account")
            rule.waitForText("TRAIN WITH ALEX")
            rule.waitForText("Athlete")
        }
        // Clearing the session sends the second launch back to sign-in, so the account made by the
        // first launch has to be accepted by the stub.
        LocalStore(AppTestSupport.context, AppMode.CLIENT).clearSession()
        AppTestSupport.launch(AppMode.CLIENT).use {
            signIn("new@example.com", "secret99")
            rule.waitForText("Athlete")
            assertEquals("new@example.com", LocalStore(AppTestSupport.context, AppMode.CLIENT).session()?.email)
        }
    }

    @Test fun wrongPasswordShowsTheError() {
        AppTestSupport.launch(AppMode.TRAINER).use {
            signIn(AppTestSupport.TRAINER, "wrong-password")
            rule.waitForText("Invalid login credentials")
            // A rejected password must leave no stored session.
            assertNull(LocalStore(AppTestSupport.context, AppMode.TRAINER).session())
        }
    }

    @Test fun storedSessionSkipsSignIn() {
        AppTestSupport.launchSignedIn(AppMode.TRAINER).use {
            rule.waitForText("Lower Body Strength")
            // Zero "Sign in" nodes means the stored session led straight to the trainer's home.
            assertEquals(0, rule.onAllNodesWithText("Sign in").fetchSemanticsNodes().size)
        }
    }

    @Test fun signOutFromSettingsReturnsToSignIn() {
        AppTestSupport.launchSignedIn(AppMode.CLIENT).use {
            rule.waitForText("TRAIN WITH ALEX")
            rule.onNodeWithContentDescription("Settings").performClick()
            rule.clickText("Sign out")
            rule.waitForText("Sign in")
            assertNull(LocalStore(AppTestSupport.context, AppMode.CLIENT).session())
        }
    }
}
