/*
 * Checks the main window of the launched program. Window bounds are written into the user
 * preferences before launch and are expected back on the stage. The tests then open About and the
 * licence table from the Help menu, drop a file that is no licence on the scene root, and fire a
 * close request to see the bounds written back. The tests run by @Order because they share one
 * stage, and later ones leave windows open and preferences changed.
 */
package app.oscar.editor

import app.oscar.editor.database.FULLSCREEN
import app.oscar.editor.database.LicenseManager
import app.oscar.editor.database.SCREEN_HEIGHT
import app.oscar.editor.database.SCREEN_WIDTH
import app.oscar.editor.database.SCREEN_X
import app.oscar.editor.database.SCREEN_Y
import com.sun.javafx.scene.input.DragboardHelper
import com.sun.javafx.tk.Toolkit
import java.io.File
import java.util.prefs.Preferences
import javafx.scene.control.Hyperlink
import javafx.scene.control.MenuBar
import javafx.scene.control.TableView
import javafx.scene.control.ToolBar
import javafx.scene.input.ClipboardContent
import javafx.scene.input.DragEvent
import javafx.scene.input.TransferMode
import javafx.stage.Stage
import javafx.stage.Window
import javafx.stage.WindowEvent
import kotlin.io.path.createTempFile
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import tornadofx.FX
import tornadofx.find

@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class MainWindowTest {
    companion object {
        private lateinit var stage: Stage
        private val prefs = Preferences.userRoot()

        @BeforeAll
        @JvmStatic
        fun start() {
            // Not fullscreen, and these bounds are what the first test expects; the flush stores
            // them before the program reads them.
            prefs.putBoolean(FULLSCREEN, false)
            prefs.putDouble(SCREEN_X, 30.0)
            prefs.putDouble(SCREEN_Y, 40.0)
            prefs.putDouble(SCREEN_WIDTH, 900.0)
            prefs.putDouble(SCREEN_HEIGHT, 600.0)
            prefs.flush()
            stage = launchOscarEditor()
        }

        private val menuBar get() = stage.scene.root.lookup(".menu-bar") as MenuBar
    }

    @Test
    @Order(1)
    fun `the main window shows the title, icon, menus and tool bar at the stored bounds`() {
        // The window system reports the restored bounds a moment after the window shows.
        Fx.waitFor { listOf(stage.x, stage.y, stage.width, stage.height) == listOf(30.0, 40.0, 900.0, 600.0) }
        Fx.run {
            // The title joins version and licence; the drop test expects the same title after its
            // failed drop.
            assertEquals("Oscar Editor 1.0.0 - License: STANDARD", stage.title)
            assertTrue(stage.icons.isNotEmpty())
            assertEquals(listOf("File", "Edit", "View", "Help"), menuBar.menus.map { it.text })
            // The View menu's Controller item is disabled at this point.
            assertTrue(menuBar.menus[2].items.first { it.text == "Controller" }.isDisable)
            assertTrue(stage.scene.root.lookup(".tool-bar") is ToolBar)
        }
    }

    @Test
    @Order(2)
    fun `Help - About shows version, build date and licence, and its link opens the licence table`() {
        // The Help menu's first item opens the About window, found as any showing window other
        // than the stage.
        Fx.run { menuBar.menus[3].items.first().fire() }
        Fx.waitFor { Window.getWindows().any { it !== stage && it.isShowing } }
        val link = Fx.run {
            val about = Window.getWindows().first { it !== stage && it.isShowing }
            val texts = about.scene.root.lookupAll(".label").map { (it as javafx.scene.control.Label).text }
            assertTrue(texts.any { it.startsWith("Version 1.0.0, built ") && it.matches(Regex(".*\\d\\d\\.\\d\\d\\.\\d{4}")) }, "$texts")
            assertTrue(texts.contains("License: STANDARD"), "$texts")
            about.scene.root.lookup(".hyperlink") as Hyperlink
        }
        Fx.run { link.fire() }
        // The licence table is the showing window whose scene root is a TableView.
        Fx.waitFor { Window.getWindows().any { it.isShowing && it.scene.root is TableView<*> } }
        Fx.run {
            val licences = Window.getWindows().first { it.isShowing && it.scene.root is TableView<*> }
            assertTrue((licences.scene.root as TableView<*>).items.size > 5)
            licences.hide()
        }
    }

    @Test
    @Order(3)
    fun `a dropped file that is no licence leaves the licence STANDARD`() {
        val file = createTempFile(suffix = ".txt").toFile().apply { writeText("no licence") }
        val completed = Fx.run {
            // A dragboard is built on a local clipboard through JavaFX internals, so a drop can be
            // fired without a real drag gesture.
            val dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard())
            dragboard.setContent(ClipboardContent().apply { putFiles(listOf(file)) })
            val drop = DragEvent(stage.scene.root, stage.scene.root, DragEvent.DRAG_DROPPED, dragboard,
                10.0, 10.0, 10.0, 10.0, TransferMode.COPY, null, null, null)
            stage.scene.root.fireEvent(drop)
            // This stays false unless a drop handler marks the drop completed.
            drop.isDropCompleted
        }
        assertFalse(completed)
        Fx.run {
            assertEquals(LicenseManager.LICENSE.STANDARD, find<LicenseManager>().licenseType.value)
            assertEquals("Oscar Editor 1.0.0 - License: STANDARD", stage.title)
        }
    }

    @Test
    @Order(4)
    fun `closing the window saves its bounds`() {
        // Wrong values are written first, so only a save on close can restore the expected ones.
        prefs.putDouble(SCREEN_WIDTH, 1.0)
        prefs.putDouble(SCREEN_X, 1.0)
        prefs.putBoolean(FULLSCREEN, true)
        Fx.run { stage.fireEvent(WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)) }
        val end = System.currentTimeMillis() + 10_000
        // Only the width is polled; once it has changed, x and fullscreen are checked as well.
        while (prefs.getDouble(SCREEN_WIDTH, 0.0) == 1.0 && System.currentTimeMillis() < end) Thread.sleep(50)
        // The stage still has the bounds from the first test, and these are written back.
        assertEquals(listOf(900.0, 30.0), listOf(prefs.getDouble(SCREEN_WIDTH, 0.0), prefs.getDouble(SCREEN_X, 0.0)))
        assertFalse(prefs.getBoolean(FULLSCREEN, true))
    }
}
