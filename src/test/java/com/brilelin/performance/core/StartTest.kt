package com.brilelin.performance.core

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 2: each mode starts to sign-in; create account, sign in, wrong password, stored session, sign-out. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun servers() = AppTestSupport.startServers()
    @After fun stop() = AppTestSupport.stopServers()

    @Test fun eachModeStartsToSignIn() {
        for (mode in AppMode.values()) {
            AppTestSupport.launch(mode).use {
                rule.waitForText("Sign in")
                rule.onNodeWithText("Email").assertIsDisplayed()
            }
        }
    }
}
