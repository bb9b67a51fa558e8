package com.brilelin.performance.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import org.robolectric.util.ReflectionHelpers
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.brilelin.performance.stub.JohnixStubServer
import com.brilelin.performance.stub.WgerStubServer
import kotlinx.coroutines.runBlocking

/** Starts fresh stub servers, points the app at them and launches one app mode. */
object AppTestSupport {
    const val TRAINER = "trainer@example.com"
    const val AVA = "ava@example.com"
    lateinit var johnix: JohnixStubServer.Running
    lateinit var wger: WgerStubServer

    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun startServers() {
        johnix = JohnixStubServer.start()
        wger = WgerStubServer.start()
        System.setProperty("johnix.backend.url", johnix.url)
        System.setProperty("wger.base.url", wger.url)
    }

    /** Also drops the dialog layout pass, so it never leaks into another test. */
    fun stopServers() { johnix.stop(); wger.stop(); IdlingRegistry.getInstance().unregister(DialogLayoutPass) }

    /** The real backend client, signed in against the stub as this account. */
    fun backendAs(email: String, password: String): JohnixBackend = JohnixBackend(context).also { runBlocking { it.signIn(email, password) } }

    /** Signs in through the real backend client and stores the session, as the sign-in screen does. */
    fun storeSession(mode: AppMode, email: String, password: String): LocalStore {
        val store = LocalStore(context, mode)
        store.saveSession(backendAs(email, password).session!!)
        return store
    }

    fun launch(mode: AppMode): ActivityScenario<*> =
        if (mode == AppMode.TRAINER) ActivityScenario.launch(TrainerActivity::class.java) else ActivityScenario.launch(ClientActivity::class.java)

    /**
     * Call in @Before when a test opens a dialog that holds a text field. Under Robolectric a dialog's
     * window is laid out but never drawn, and Compose runs a relayout that cannot resize its window
     * (e.g. a text field's new layout result read by its scroller) only in the draw pass. The test's
     * idle loop then asks for a layout again, the WRAP_CONTENT dialog window is re-measured at two
     * widths, the text field writes a new layout result, and the dialog never gets idle. This idling
     * check runs the pending relayout of every Compose view, as the draw pass would.
     */
    fun layoutDialogsWithoutDraw() {
        if (DialogLayoutPass !in IdlingRegistry.getInstance().resources) IdlingRegistry.getInstance().register(DialogLayoutPass)
    }

    private object DialogLayoutPass : IdlingResource {
        override fun getName() = "compose-dialog-layout-pass"
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
        override fun isIdleNow(): Boolean {
            val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
            fun visit(v: View) {
                if (v is ViewRootForTest && v.hasPendingMeasureOrLayout) v.measureAndLayoutForTest()
                if (v is ViewGroup) for (i in 0 until v.childCount) visit(v.getChildAt(i))
            }
            ReflectionHelpers.callInstanceMethod<List<View>>(global, "getWindowViews").toList().forEach(::visit)
            return true
        }
    }

    /** Signed in and launched. */
    fun launchSignedIn(mode: AppMode, email: String = if (mode == AppMode.TRAINER) TRAINER else AVA, password: String = if (mode == AppMode.TRAINER) "trainer123" else "client123"): ActivityScenario<*> {
        storeSession(mode, email, password)
        return launch(mode)
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 30_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits for the text, scrolls it into view in the first scrollable list that holds it, and clicks it. */
fun ComposeTestRule.clickText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    waitForText(text, substring)
    runCatching { onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text, substring = substring)) }
    return onAllNodesWithText(text, substring = substring)[0].performClick()
}
