package com.brilelin.performance.core

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts one app mode under Robolectric against the stub servers, prints the texts of its first
 * screen and saves a screenshot to target/start-<mode>.png. Not part of the plain test run
 * (its name does not end in Test): `mvn -q test -Dtest=StartApp#trainer` or `#client`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun servers() = AppTestSupport.startServers()
    @After fun stop() = AppTestSupport.stopServers()

    @Test fun trainer() = start(AppMode.TRAINER)
    @Test fun client() = start(AppMode.CLIENT)

    private fun start(mode: AppMode) {
        val scenario = AppTestSupport.launch(mode)
        rule.waitForIdle()
        val texts = rule.onAllNodes(androidx.compose.ui.test.SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } ?: emptyList() }
        println("First screen of the ${mode.name.lowercase()} app:")
        texts.forEach { println("  $it") }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/start-${mode.name.lowercase()}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
    }
}
