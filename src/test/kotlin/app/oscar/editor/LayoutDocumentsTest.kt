/*
 * Drives the running program end to end: each test fires menu events on the tornadofx event bus,
 * or calls ContentController directly, and checks the tabs of ContentView's TabPane, where each
 * tab's userData holds its OscLayoutModel. Every JavaFX read and write goes through Fx.run.
 * Asynchronous work, such as opening files or writing the session, is awaited with Fx.waitFor or a
 * polling loop. The program is launched once for the class, and every test starts with no tabs
 * open. Tests still share the temp directory, the stored settings and the components found with
 * find. SessionRestoreTest then checks that a stored session is reopened at start.
 */
package app.oscar.editor

import app.oscar.editor.controller.ContentController
import app.oscar.editor.database.models.OpenedFileEntry
import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.models.OscData
import app.oscar.editor.database.models.OscLayoutData
import app.oscar.editor.database.models.Settings
import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.database.undo.UndoManager
import app.oscar.editor.events.MenuEvent
import app.oscar.editor.events.MenuEventType
import app.oscar.editor.events.TargetedMenuEvent
import app.oscar.editor.events.TargetedMenuEventType
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.viewmodels.SettingsModel
import app.oscar.editor.views.ContentView
import java.io.File
import java.nio.file.Files
import java.util.UUID
import javafx.collections.ListChangeListener
import javafx.scene.control.Alert
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.TabPane
import javafx.stage.Stage
import javafx.stage.Window
import javafx.stage.WindowEvent
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import tornadofx.FX
import tornadofx.find

/** Layout documents through the event bus of the running program. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class LayoutDocumentsTest {
    companion object {
        private lateinit var stage: Stage
        /**
         * Files saved here are matched by this path prefix when the recent list is checked, which
         * keeps entries from earlier runs out of the comparison.
         */
        private val dir: File = Files.createTempDirectory("layouts").toFile()

        @BeforeAll
        @JvmStatic
        fun start() {
            // This has to come first: the program itself starts the toolkit, so Fx's own
            // Platform.startup later finds it running and is skipped.
            stage = launchOscarEditor()
        }

        private val tabs get() = (find<ContentView>().root as TabPane).tabs
        private val layouts get() = tabs.map { it.userData as OscLayoutModel }
        /**
         * This is null when no tab is selected, as after Close all; the cast to OscLayoutModel?
         * keeps that null instead of throwing.
         */
        private val selected get() = (find<ContentView>().root as TabPane).selectionModel.selectedItem?.userData as OscLayoutModel?
        private fun fire(type: MenuEventType) = Fx.run { FX.eventbus.fire(MenuEvent(type)) }
        /**
         * Both overloads fire on the FX thread and return once the firing call has returned; what
         * the handlers start asynchronously, such as opening files, is awaited separately.
         */
        private fun fire(type: TargetedMenuEventType) = Fx.run { FX.eventbus.fire(TargetedMenuEvent(type)) }

        private fun open(vararg files: File) {
            // The tab count is taken first because openLayoutAsync returns before the tab exists;
            // the wait then looks for the count to grow by the number of files.
            val count = Fx.run { tabs.size }
            Fx.run { files.forEach { find<ContentController>().openLayoutAsync(it) } }
            Fx.waitFor { tabs.size == count + files.size }
        }

        /** A new layout holding a widget with OSC data and one layout OSC data, saved to [file]. */
        private fun saveNewLayout(file: File, name: String) {
            fire(MenuEventType.FILE_NEW)
            Fx.run {
                // FILE_NEW selects the new tab, as the first test checks, so selected is the
                // layout just created.
                val layout = selected!!
                layout.layoutName.value = name
                layout.widgets.add(WidgetData().apply {
                    type = WidgetData.TYPE.KNOB; x = 12.0; font = boldItalicFont(10.0)
                    oscData.add(OscData().apply { address = "/knob"; floatMax = 5f })
                })
                layout.oscLayoutData.add(OscLayoutData().apply { typeTime = 250 })
                // FILE_SAVE writes to this last path, as the file checks in the save test show.
                layout.item.setLastPath(OpenedFileEntry(file.absolutePath, System.currentTimeMillis()))
            }
            fire(TargetedMenuEventType.FILE_SAVE)
        }
    }

    @BeforeEach
    fun closeAll() {
        // The emptiness check runs in an FX pass queued after the event.
        fire(MenuEventType.FILE_CLOSEALL)
        Fx.run { assertTrue(tabs.isEmpty()) }
    }

    @Test
    @Order(1)
    fun `File - New opens an empty layout tab and selects it`() {
        fire(MenuEventType.FILE_NEW)
        Fx.run {
            // A new layout is titled New Layout, the name the undo test expects back after an
            // undo.
            assertEquals(listOf("New Layout"), tabs.map { it.text })
            assertTrue(selected!!.widgets.isEmpty())
            assertEquals(1, find<ContentController>().openedLayoutCount.value)
        }
    }

    @Test
    @Order(2)
    fun `saved layouts open again with widgets and OSC data, and a second save keeps a backup`() {
        val first = File(dir, "first.xml")
        val second = File(dir, "second.xml")
        saveNewLayout(first, "First")
        saveNewLayout(second, "Second")
        // A first save of a file writes no backup.
        assertTrue(first.exists() && !File("$first.bak").exists())
        // The second layout is still selected, so this save goes to second.xml, which already
        // exists, and second.xml.bak appears.
        fire(TargetedMenuEventType.FILE_SAVE)
        assertTrue(File("$second.bak").exists() && second.exists())

        fire(MenuEventType.FILE_CLOSEALL)
        // Both files open asynchronously and in no set order, hence the set comparison of tab
        // names.
        open(first, second)
        Fx.run {
            assertEquals(setOf("First", "Second"), tabs.map { it.text }.toSet())
            layouts.forEach {
                val widget = it.widgets.single()
                assertEquals(WidgetData.TYPE.KNOB, widget.type)
                assertEquals(12.0, widget.x)
                assertEquals(boldItalicFont(10.0), widget.font)
                assertEquals("/knob", widget.oscData.single().address)
                assertEquals(5f, widget.oscData.single().floatMax)
                assertEquals(250, it.oscLayoutData.single().typeTime)
            }
        }
        // The recent list persists in the settings across runs, so only entries under this run's
        // temp directory are compared.
        Fx.run { assertEquals(listOf(second.absolutePath, first.absolutePath).sorted(),
            find<SettingsModel>().getLastOpenedLayouts().map { it.path }.filter { it.startsWith(dir.path) }.sorted()) }
    }

    @Test
    @Order(3)
    fun `a layout in the older format opens`() {
        // This file has no version attribute, unlike the one SessionRestoreTest writes.
        val old = File(dir, "old.xml").apply {
            writeText("""
                <OscLayout>
                  <layoutName>Old</layoutName><layoutSummary>Legacy</layoutSummary>
                  <rotation>0</rotation><height>800</height><width>600</width>
                  <id>8a7c7a1e-5c1b-4a43-9f7b-0f3a2b1c9d11</id>
                  <fader text="Volume">
                    <X>10</X><Y>20</Y><width>50</width><height>200</height>
                    <OSCMessage>
                      <OSCAddress>/volume</OSCAddress>
                      <OSCArgument><valueOfFloat>0</valueOfFloat><defOfFloat>2.0</defOfFloat><minOfFloat>1.0</minOfFloat><maxOfFloat>1.0</maxOfFloat><refOfFloat>1.5</refOfFloat></OSCArgument>
                      <OSCArgument><valueOfString>0</valueOfString><defOfString>On</defOfString><maxOfString>Hello</maxOfString><refOfString>On</refOfString></OSCArgument>
                    </OSCMessage>
                  </fader>
                </OscLayout>
            """.trimIndent())
        }
        open(old)
        Fx.run {
            val layout = selected!!
            assertEquals("Old", layout.layoutName.value)
            assertEquals(600, layout.width.value)
            val widget = layout.widgets.single()
            assertEquals(WidgetData.TYPE.FADER, widget.type)
            assertEquals("Volume", widget.text)
            assertEquals("/volume", widget.oscData.single().address)
            // The expected values pair floatMax with defOfFloat's 2.0 and stringDef with
            // maxOfString's Hello, not with the like-named fields.
            assertEquals(2.0f, widget.oscData.single().floatMax)
            assertEquals("Hello", widget.oscData.single().stringDef)
            // The mean of the float's 1.5 between 1 and 2 and the string, which is at its max
            assertEquals(0.75, widget.xRef, 1e-9)
        }
    }

    @Test
    @Order(4)
    fun `a file that is no layout shows the error alert and opens nothing`() {
        val bad = File(dir, "bad.xml").apply { writeText("this is not a layout") }
        Fx.run { find<ContentController>().openLayoutAsync(bad) }
        // The alert opens asynchronously, so the test waits for a showing window whose scene root
        // is a DialogPane.
        Fx.waitFor { Window.getWindows().any { it.isShowing && it.scene.root is DialogPane } }
        Fx.run {
            val dialog = Window.getWindows().first { it.isShowing && it.scene.root is DialogPane }
            val pane = dialog.scene.root as DialogPane
            assertTrue(pane.headerText.startsWith("The file"))
            (pane.lookupButton(ButtonType.OK) as javafx.scene.control.Button).fire()
        }
        Fx.run { assertTrue(tabs.isEmpty()) }
    }

    @Test
    @Order(5)
    fun `Close closes the selected tab, Close all the rest, and the layout items follow`() {
        repeat(3) { fire(MenuEventType.FILE_NEW) }
        // The first menu's Close item is looked up once and read twice, as its disabled state
        // follows whether tabs are open.
        val closeItem = Fx.run { (stage.scene.root.lookup(".menu-bar") as javafx.scene.control.MenuBar).menus[0].items.first { it.text == "Close" } }
        Fx.run {
            (tabs[0].userData as OscLayoutModel).layoutName.value = "Kept"
            (find<ContentView>().root as TabPane).selectionModel.select(1)
        }
        fire(MenuEventType.FILE_CLOSE)
        Fx.run {
            assertEquals(2, tabs.size)
            // The tab title follows the layout's name.
            assertEquals("Kept", tabs[0].text)
            assertEquals(false, closeItem.isDisable)
        }
        fire(MenuEventType.FILE_CLOSEALL)
        Fx.run {
            assertTrue(tabs.isEmpty())
            assertNull(selected)
            assertEquals(0, find<ContentController>().openedLayoutCount.value)
            assertTrue(closeItem.isDisable)
        }
    }

    @Test
    @Order(6)
    fun `Undo and Redo act on the selected layout only`() {
        fire(MenuEventType.FILE_NEW)
        fire(MenuEventType.FILE_NEW)
        // layouts follows the tab order, so first is the tab at index 0.
        val (first, second) = Fx.run { layouts }
        Fx.run {
            first.layoutName.value = "First changed"
            second.layoutName.value = "Second changed"
        }
        // The undo history is updated in a later pass of the FX thread.
        Fx.run {
            (find<ContentView>().root as TabPane).selectionModel.select(0)
            // canUndo now reports for the first layout, the one the targeted undo and redo act on.
            assertTrue(find<ContentController>().selectedLayoutCanUndo.value)
        }
        fire(TargetedMenuEventType.EDIT_UNDO)
        Fx.run {
            assertEquals("New Layout", first.layoutName.value)
            // Only the selected layout's rename is undone; the other keeps its change.
            assertEquals("Second changed", second.layoutName.value)
            assertTrue(find<ContentController>().selectedLayoutCanRedo.value)
        }
        fire(TargetedMenuEventType.EDIT_REDO)
        Fx.run { assertEquals("First changed", first.layoutName.value) }
    }

    /**
     * Three tests share Order 6, so the annotation leaves their order among themselves open; each
     * still begins from closeAll.
     */
    @Test
    @Order(6)
    fun `an edit is redone with the selection it was made in, and a removed widget's edits are not recorded`() {
        fire(MenuEventType.FILE_NEW)
        val layout = Fx.run { selected!! }
        val undoManager = Fx.run { find<UndoManager<OscLayout>>() }
        // Undo history is read per layout, keyed by its item's observableId.
        val undos = { Fx.run { undoManager.getUndos(layout.item.observableId).size } }
        val (a, b) = Fx.run { List(2) { WidgetData() }.also { layout.widgets.addAll(it) } }
        Fx.run {
            // The selection goes a, b, a, so x is set while the selection is just a after two
            // changes.
            listOf(a, b, a).forEach { layout.selectedWidgets.setAll(it) }
            a.x = 10.0
        }
        fire(TargetedMenuEventType.EDIT_UNDO)
        fire(TargetedMenuEventType.EDIT_REDO)
        // After undo and redo, x is back to 10 and the selection is again just a, the selection in
        // effect when x was set.
        Fx.run { assertEquals(listOf(10.0, listOf(a)), listOf(a.x, layout.selectedWidgets.toList())) }

        Fx.run { layout.widgets.remove(b) }
        val count = undos()
        // b no longer belongs to the layout, so this change is expected to add no undo step.
        Fx.run { b.x = 20.0 }
        assertEquals(count, undos())
        // An id with no history gives an empty list.
        assertTrue(Fx.run { undoManager.getUndos(UUID.randomUUID()) }.isEmpty())
        Fx.run { layout.item.setLastPath(null); assertNull(layout.item.getLastPath()) }
    }

    @Test
    @Order(6)
    fun `edits buffered together are one undo step and one update of the widget list`() {
        fire(MenuEventType.FILE_NEW)
        val layout = Fx.run { selected!! }
        val w = Fx.run { WidgetData().also { layout.widgets.add(it) } }
        val updates = mutableListOf<Int>()
        Fx.run {
            // The listener is added after w, so the add is not counted; only update changes record
            // their start index.
            layout.widgets.addListener(ListChangeListener { c -> while (c.next()) if (c.wasUpdated()) updates += c.from })
            // After buffer is set to 2, the x and y edits below are expected to reach the list as
            // one update at index 0.
            w.buffer = 2
            w.x = 10.0
            w.y = 20.0
            assertEquals(listOf(0), updates)
        }
        fire(TargetedMenuEventType.EDIT_UNDO)
        // One undo takes both x and y back to 50.0, the values a new WidgetData has here.
        Fx.run { assertEquals(listOf(50.0, 50.0), listOf(w.x, w.y)) }
    }

    @Test
    @Order(7)
    fun `closing the window stores the open layouts as the session`() {
        val kept = File(dir, "kept.xml")
        saveNewLayout(kept, "Kept")
        fire(MenuEventType.FILE_NEW)
        // The close request is fired on the FX thread; the session is polled for up to 10 seconds
        // because it may be written later.
        Fx.run { stage.fireEvent(WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)) }
        val end = System.currentTimeMillis() + 10_000
        val session = { Json.decodeFromString<List<OpenedFileEntry>>(Settings().lastSessionProperty.value).map { it.path } }
        while (session().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        // Only kept.xml is expected; the unsaved new layout is left out of the session.
        assertEquals(listOf(kept.absolutePath), session())
        // Clearing the stored session keeps later launches from reopening kept.xml.
        Settings().apply { lastSessionProperty.value = "[]"; persist() }
    }
}

/** The next start reopens the layouts of the stored session. */
class SessionRestoreTest {
    @Test
    fun `the program reopens the stored session at start`() {
        val file = Files.createTempFile("session", ".xml").toFile().apply {
            writeText("<OscLayout version=\"2.0\"><layoutName>Restored</layoutName><width>640</width></OscLayout>")
        }
        Settings().apply {
            lastSessionProperty.value = Json.encodeToString(listOf(OpenedFileEntry(file.absolutePath, 1L)))
            persist()
        }
        // The user preferences are flushed before the launch reads the settings.
        java.util.prefs.Preferences.userRoot().flush()
        launchOscarEditor()
        try {
            // Tabs appear after start, so the test waits until Restored is the only tab.
            Fx.waitFor { (find<ContentView>().root as TabPane).tabs.map { it.text } == listOf("Restored") }
        } finally {
            // The session is cleared even when the wait fails, so later starts reopen nothing from
            // it.
            Settings().apply { lastSessionProperty.value = "[]"; persist() }
        }
    }
}
