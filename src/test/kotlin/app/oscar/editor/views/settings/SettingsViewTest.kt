/*
 * Clears the stored Settings node, then builds a SettingsModel and opens SettingsView on the OSC
 * page. Buttons are pressed by their label text. One test checks that Apply leaves the window
 * open, that OK closes it and makes the chosen profile active, and that a new Settings reads the
 * result back. The other walks undo and redo through list sizes and checks that Cancel leaves both
 * the model and the stored settings without profiles.
 */
package app.oscar.editor.views.settings

import app.oscar.editor.Fx
import app.oscar.editor.database.models.Settings
import app.oscar.editor.viewmodels.SettingsModel
import java.util.prefs.Preferences
import javafx.scene.Node
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.ListView
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import tornadofx.Scope
import tornadofx.find
import tornadofx.set

/**
 * Works the settings window's OSC page as a user would, with a fresh SettingsModel in its scope.
 */
class SettingsViewTest {
    private lateinit var settings: SettingsModel
    private lateinit var view: SettingsView

    @BeforeEach
    fun openOscPage() {
        Fx.settle()
        // The node is cleared before SettingsModel is built, so the model starts with no profiles.
        Preferences.userNodeForPackage(Settings::class.java).node(Settings::class.java.simpleName).clear()
        settings = SettingsModel()
        view = Fx.run { find<SettingsView>(Scope().apply { set(settings) }).apply { openWindow(owner = null) } }
        Fx.run {
            @Suppress("UNCHECKED_CAST")
            val pages = view.root.lookup(".list-view") as ListView<Node>
            // single fails unless exactly one page node has the id settings.osc.
            pages.selectionModel.select(pages.items.single { it.id == "settings.osc" })
        }
    }

    @AfterEach
    fun close() = Fx.run { view.close() }

    private fun buttons() = view.root.lookupAll(".button").filterIsInstance<Button>()
    /** Clicks the [n]th button showing [text]; the icon-only undo and redo buttons have no text. */
    private fun click(text: String, n: Int = 0) = Fx.run { buttons().filter { it.text == text }[n].fire() }
    /**
     * currentStage can be null, and the comparison with true counts that case as closed.
     */
    private val isOpen get() = Fx.run { view.currentStage?.isShowing == true }

    @Test
    fun `Apply keeps the window open, OK closes it and a restart reads the profile back`() {
        click("Add")
        click("Apply")
        assertTrue(isOpen)
        // A second profile, chosen after Apply, becomes the active one on OK
        click("Add")
        // The second Add button is used twice, giving the newly added second profile two devices.
        click("Add", 1)
        click("Add", 1)
        // The first check box in the window is fired, and the assertions below expect the devices'
        // active flags to read true and then false.
        Fx.run { (view.root.lookup(".check-box") as CheckBox).fire() }
        click("OK")

        assertFalse(isOpen)
        // The active profile must be the very object at index 1 of the model's list.
        assertSame(settings.item.oscProfiles[1], settings.selectedOscProfile.value)
        // A new Settings reads from preferences, so these checks show what OK stored.
        val restarted = Settings()
        assertEquals(2, restarted.oscProfiles.size)
        assertEquals(listOf(true, false), restarted.selectedOscProfile?.oscDevices?.map { it.active })
    }

    @Test
    fun `undo and redo step through the edits, Cancel drops them`() {
        // Item counts of the page list, the profile list and the device list
        val counts = { Fx.run { view.root.lookupAll(".list-view").map { (it as ListView<*>).items.size } } }
        click("Add")
        click("Add", 1)
        // Two pages, one profile and one device are expected.
        assertEquals(listOf(2, 1, 1), counts())
        click("", 0)
        // Undo takes the device count from 1 to 0, and redo brings it back.
        assertEquals(listOf(2, 1, 0), counts())
        click("", 1)
        assertEquals(listOf(2, 1, 1), counts())

        click("Cancel")
        assertFalse(isOpen)
        // After Cancel, the model holds no profile and nothing has been stored.
        assertTrue(settings.item.oscProfiles.isEmpty())
        assertTrue(Settings().oscProfiles.isEmpty())
    }
}
