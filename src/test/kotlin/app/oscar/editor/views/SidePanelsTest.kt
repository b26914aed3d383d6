/*
 * Drives the editor's side panels through its real UI. The program is launched once per class, and
 * before each test every layout is closed, a new one is made through the event bus, and all drawer
 * sections are expanded. The companion's getters resolve the selected tab, its OscLayoutModel, its
 * left Drawer and the panels again on every access, so they follow whichever layout is current.
 * Tests find controls by CSS style class and by label texts from the Messages bundle, set them as
 * a user would, then check the widget data, the layout model and the opposite view. Fx.run returns
 * its block's result, and Fx.waitFor is used wherever a result is awaited.
 */
package app.oscar.editor.views

import app.oscar.editor.Fx
import app.oscar.editor.controller.ContentController
import app.oscar.editor.database.BGIMAGE_LAST_FOLDER
import app.oscar.editor.database.models.OpenedFileEntry
import app.oscar.editor.database.models.OscData
import app.oscar.editor.database.models.OscLayoutData
import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.events.MenuEvent
import app.oscar.editor.events.MenuEventType
import app.oscar.editor.events.TargetedMenuEvent
import app.oscar.editor.events.TargetedMenuEventType
import app.oscar.editor.boldItalicFont
import app.oscar.editor.launchOscarEditor
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.viewmodels.WidgetDataModel
import app.oscar.editor.views.widgets.EditorPane
import app.oscar.editor.views.widgets.Selector
import java.io.File
import java.nio.file.Files
import java.util.ResourceBundle
import java.util.prefs.Preferences
import javafx.embed.swing.SwingFXUtils
import javafx.event.Event
import javafx.geometry.Point2D
import javafx.scene.Group
import javafx.scene.Node
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.ColorPicker
import javafx.scene.control.ComboBox
import javafx.scene.control.ListCell
import javafx.scene.control.ListView
import javafx.scene.control.ScrollPane
import javafx.scene.control.Spinner
import javafx.scene.control.TabPane
import javafx.scene.control.TextField
import javafx.scene.image.ImageView
import javafx.scene.image.WritableImage
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.input.ScrollEvent
import javafx.scene.layout.BorderPane
import javafx.scene.paint.Color
import javax.imageio.ImageIO
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import tornadofx.Drawer
import tornadofx.Field
import tornadofx.Fieldset
import tornadofx.FX
import tornadofx.find
import tornadofx.get

/** The layout, widget list and widget panels beside the canvas of a layout the program opened. */
class SidePanelsTest {
    companion object {
        /**
         * Labels are matched against texts from this bundle, so the lookups follow whatever locale
         * the bundle resolves to.
         */
        private val messages = ResourceBundle.getBundle("Messages")

        @BeforeAll
        @JvmStatic
        fun start() {
            // The program is started once for the whole class, and every test works in that same
            // running instance.
            launchOscarEditor()
        }

        /**
         * These are getters rather than stored values because the selected tab changes whenever
         * layouts are closed, created or opened. Each access therefore reads the tab that is
         * selected at that moment.
         */
        private val tabs get() = find<ContentView>().root as TabPane
        /**
         * The selected tab's userData carries the layout's model, and the cast fails if that tab
         * holds anything else.
         */
        private val model get() = tabs.selectionModel.selectedItem.userData as OscLayoutModel
        private val drawer get() = (tabs.selectionModel.selectedItem.content as BorderPane).left as Drawer
        /**
         * Drawer items are taken by position: index 0 is the layout panel, index 1 holds the
         * widget list, and index 2 is the widget panel. Reordering the drawer breaks all three
         * getters.
         */
        private val layoutPanel get() = drawer.items[0]
        private val widgetPanel get() = drawer.items[2]
        private val widgetList get() = drawer.items[1].lookup("#widgets") as ListView<WidgetData>
        private val oscDataList get() = widgetPanel.lookup("#oscdata") as ListView<OscData>
        private val canvas get() = (tabs.selectionModel.selectedItem.content as BorderPane).center as ScrollPane
        /**
         * The fieldset is matched by its title, and first throws if no fieldset carries the images
         * label.
         */
        private val imagesFieldset get() = widgetPanel.lookupAll(".fieldset").map { it as Fieldset }.first { it.text == messages["edit.label.images"] }

        /**
         * Only the first Field whose label equals the text is found, so a second field with the
         * same label cannot be reached this way.
         */
        private fun Node.field(label: String) = lookupAll(".field").map { it as Field }.first { it.text == label }
        @Suppress("UNCHECKED_CAST")
        private fun <T> Node.spinner(label: String) = field(label).lookup(".spinner") as Spinner<T>
        private fun Node.checkBox(text: String) = lookupAll(".check-box").map { it as CheckBox }.first { it.text == text }

        /**
         * Only the position is set here; every other property keeps WidgetData's defaults.
         */
        private fun widget(x: Double, y: Double) = WidgetData().apply { this.x = x; this.y = y }
    }

    @BeforeEach
    fun newLayout() {
        // Closing everything and then creating a layout gives each test a single fresh layout,
        // whatever the previous test left open.
        Fx.run {
            FX.eventbus.fire(MenuEvent(MenuEventType.FILE_CLOSEALL))
            FX.eventbus.fire(MenuEvent(MenuEventType.FILE_NEW))
        }
        // This runs in its own Fx.run after the new layout exists, so drawer resolves to the new
        // tab's panels.
        Fx.run { drawer.items.forEach { it.expanded = true } }
    }

    @Test
    fun `widgets chosen in the list are chosen on the canvas, and the other way round`() {
        // Index 0 gives a at (100, 100), index 1 gives b at (300, 100), and index 2 gives c at
        // (100, 300).
        val (a, b, c) = Fx.run { List(3) { widget(100.0 + 200 * (it % 2), 100.0 + 200 * (it / 2)) }.also { model.widgets.addAll(it) } }
        Fx.run {
            // Choosing rows 0 and 2 in the list must choose a and c in the model.
            widgetList.selectionModel.selectIndices(0, 2)
            assertEquals(listOf(a, c), model.selectedWidgets)
            // Cleared first, so that no resize arrow of the selection is under the rubber band
            widgetList.selectionModel.clearSelection()
            assertTrue(model.selectedWidgets.isEmpty())
        }
        // A rubber band drawn on the canvas around b alone
        Fx.run {
            // The canvas content is a Group whose only child is the EditorPane, and the mouse
            // events go to that pane's Selector child.
            val selector = ((canvas.content as Group).children.single() as EditorPane).childrenUnmodifiable.first { it is Selector }
            // The offset is half the difference between the Selector's size and the layout's size.
            // It shifts layout coordinates by that amount before they are converted to scene
            // coordinates.
            val offset = Point2D((selector.layoutBounds.width - model.width.value) / 2, (selector.layoutBounds.height - model.height.value) / 2)
            // Pressing at (250, 50) and releasing at (400, 200) spans x 250 to 400 and y 50 to
            // 200. That range holds b at (300, 100) but excludes a, whose x is 100, and c, whose y
            // is 300.
            listOf(MouseEvent.MOUSE_PRESSED to Point2D(250.0, 50.0), MouseEvent.MOUSE_RELEASED to Point2D(400.0, 200.0)).forEach { (type, point) ->
                val scene = selector.localToScene(point.add(offset))
                // Only scene coordinates are given, and the screen coordinates stay at zero. The
                // fifth boolean that is true is primaryButtonDown.
                Event.fireEvent(selector, MouseEvent(type, scene.x, scene.y, 0.0, 0.0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, false, null))
            }
            // The canvas choice has to flow back into the list's selection as well as into the
            // model.
            assertEquals(listOf(b), model.selectedWidgets)
            assertEquals(listOf(b), widgetList.selectionModel.selectedItems)
        }
    }

    @Test
    fun `a form edit changes the widget at once, a canvas change shows in the form, and an edit can be undone`() {
        // Choosing the widget in the model is what fills the widget panel's form from it.
        val w = Fx.run { widget(100.0, 100.0).also { model.widgets.add(it); model.selectedWidgets.setAll(it) } }
        Fx.run {
            (widgetPanel.field(messages["edit.label.type"]).lookup(".combo-box") as ComboBox<WidgetData.TYPE>).value = WidgetData.TYPE.KNOB
            (widgetPanel.field(messages["edit.label.widgetname"]).lookup(".text-field") as TextField).text = "Level"
            // The assertion below expects a single increment to take the rotation to 90.
            widgetPanel.spinner<Double>(messages["edit.label.rotation"]).increment()
            // On a widget turned by 90 degrees the form's width is the height of the widget
            widgetPanel.spinner<Double>(messages["edit.label.widgetwidth"]).valueFactory.value = 80.0
            widgetPanel.spinner<Double>(messages["edit.label.x"]).valueFactory.value = 120.0
            // Two increments are expected to leave z at 3.
            widgetPanel.spinner<Int>(messages["edit.label.z"]).increment(2)
            widgetPanel.checkBox(messages["edit.check.showname"]).isSelected = true
            (widgetPanel.lookupAll(".color-picker").first() as ColorPicker).value = Color.BLUE
            assertEquals(listOf(WidgetData.TYPE.KNOB, "Level", 90.0, 3, true, Color.BLUE),
                listOf(w.type, w.text, w.rotation, w.z, w.displayName, w.fgColor))
            // Rounding to six decimals absorbs floating error from the rotation. With the widget
            // turned, the form's width of 80 becomes its height, as the next line checks, while
            // the bounds keep a width of 80 and a minX of 120.
            assertEquals(listOf(120.0, 80.0, 50.0), listOf(w.bounds.value.minX, w.bounds.value.width, w.bounds.value.height).map { Math.round(it * 1e6) / 1e6 })
            assertEquals(80.0, Math.round(w.height * 1e6) / 1e6)
        }
        // The arrow keys move the selection on the canvas
        Fx.run {
            // The key is fired at the canvas ScrollPane, and one RIGHT press is expected to move x
            // from 120 to 130, which the form's X spinner then shows.
            Event.fireEvent(canvas, KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.RIGHT, false, false, false, false))
            assertEquals(130.0, Math.round(widgetPanel.spinner<Double>(messages["edit.label.x"]).value * 1e6) / 1e6)
        }
        // The assertion after undo expects only the key move to be reversed, taking x back to 120.
        Fx.run { FX.eventbus.fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_UNDO)) }
        Fx.run { assertEquals(120.0, Math.round(w.bounds.value.minX * 1e6) / 1e6) }
    }

    @Test
    fun `a value typed into the form is taken when its field is left, and the mouse wheel steps it`() {
        val w = Fx.run { widget(100.0, 100.0).also { model.widgets.add(it); model.selectedWidgets.setAll(it) } }
        // The window is asked for focus before the spinner is, and the test then waits until the
        // spinner reports focus. The commit below depends on focus leaving that spinner.
        val border = Fx.run { widgetPanel.spinner<Double>(messages["edit.label.borderwidth"]).also { it.scene.window.requestFocus(); it.requestFocus() } }
        Fx.waitFor { border.isFocused }
        Fx.run {
            // Text typed into the editor is not yet the spinner's value; moving focus to the z
            // spinner is what is expected to commit the 7.
            border.editor.text = "7"
            widgetPanel.spinner<Int>(messages["edit.label.z"]).requestFocus()
        }
        Fx.waitFor { w.border == 7.0 }
        Fx.run {
            // This is a vertical scroll with deltaY and totalDeltaY of -40 and no text units. It
            // is expected to step the border down by one, from 7 to 6.
            Event.fireEvent(border, ScrollEvent(ScrollEvent.SCROLL, 0.0, 0.0, 0.0, 0.0, false, false, false, false, false, false,
                0.0, -40.0, 0.0, -40.0, ScrollEvent.HorizontalTextScrollUnits.NONE, 0.0, ScrollEvent.VerticalTextScrollUnits.NONE, 0.0, 0, null))
            assertEquals(6.0, w.border)
        }
    }

    @Test
    fun `OSC data is added, edited, copied into another widget, and deleted`() {
        // a sits at (100, 100) and b at (200, 100), and only a is chosen, so the OSC data list
        // shows a's entries.
        val (a, b) = Fx.run { List(2) { widget(100.0 + 100 * it, 100.0) }.also { model.widgets.addAll(it); model.selectedWidgets.setAll(it[0]) } }
        Fx.run {
            val menu = oscDataList.contextMenu.items
            menu.first { it.text == messages["edit.context.addoscdata"] }.fire()
            // Adding an entry must also select it in the list.
            assertEquals(a.oscData.single(), oscDataList.selectionModel.selectedItem)
            (widgetPanel.field(messages["edit.label.oscaddress"]).lookup(".text-field") as TextField).text = "/level"
            // The float, int and string tabs in that order, each with default, min and max
            val valueTabs = widgetPanel.lookup(".tab-pane") as TabPane
            (valueTabs.tabs[0].content.lookupAll(".spinner").toList()[2] as Spinner<Double>).valueFactory.value = 0.7
            (valueTabs.tabs[0].content.lookupAll(".combo-box").toList()[1] as ComboBox<OscData.SCALING>).value = OscData.SCALING.SOFT
            (valueTabs.tabs[1].content.lookupAll(".spinner").toList()[0] as Spinner<Int>).increment(3)
            (valueTabs.tabs[2].content.lookupAll(".text-field").toList()[2] as TextField).text = "Off"
            valueTabs.tabs[2].content.checkBox(messages["edit.check.listening"]).isSelected = true
            val osc = a.oscData.single()
            // floatMax is compared as 0.7f, because the spinner's Double value of 0.7 is stored as
            // a Float.
            assertEquals(listOf("/level", 0.7f, OscData.SCALING.SOFT, 3, "Off", true),
                listOf(osc.address, osc.floatMax, osc.floatScaling, osc.intDef, osc.stringMax, osc.stringIsListening))

            menu.first { it.text == messages["menu.edit.copy"] }.fire()
            // Choosing row 1 in the widget list makes b the edited widget, so the paste goes into
            // b.
            widgetList.selectionModel.clearAndSelect(1)
            menu.first { it.text == messages["menu.edit.paste"] }.fire()
            val pasted = b.oscData.single()
            // The address and the values compared here carry over to the copy; scaling and
            // listening are not compared.
            assertEquals(listOf("/level", 0.7f, 3, "Off"), listOf(pasted.address, pasted.floatMax, pasted.intDef, pasted.stringMax))
            assertEquals(pasted, oscDataList.selectionModel.selectedItem)
            // The form must now show the pasted entry's values.
            assertEquals(0.7, (valueTabs.tabs[0].content.lookupAll(".spinner").toList()[2] as Spinner<Double>).value)

            // Delete removes the selected entry, which is b's pasted copy, while a's original
            // stays.
            menu.first { it.text == messages["menu.edit.delete"] }.fire()
            assertTrue(b.oscData.isEmpty())
            assertEquals(1, a.oscData.size)
            // Choosing a again lets the list show a's entry, whose cell text is awaited below.
            widgetList.selectionModel.clearAndSelect(0)
        }
        // The list shows each entry by its address
        Fx.waitFor { oscDataList.lookupAll(".list-cell").any { (it as ListCell<*>).text == "/level" } }
    }

    @Test
    fun `an image chosen for a widget shows in the form, survives a save and an open, and is cleared`() {
        // The image and the layout file share one temporary folder.
        val dir = Files.createTempDirectory("images").toFile()
        val png = File(dir, "bg.png")
        val layoutFile = File(dir, "layout.xml")
        // A blank 4 by 3 image is written as a PNG, and its size is checked again after the layout
        // is reopened.
        Fx.run { ImageIO.write(SwingFXUtils.fromFXImage(WritableImage(4, 3), null), "png", png) }
        val w = Fx.run { widget(100.0, 100.0).also { model.widgets.add(it); model.selectedWidgets.setAll(it) } }
        Fx.run {
            // What the background image's chooser does with the file picked in its dialog
            val images = WidgetDataModel().apply { item = w }
            // The file is handed straight to setImage instead of going through a dialog. Besides
            // setting the image, setImage stores the file's folder under BGIMAGE_LAST_FOLDER.
            ImageFieldsetBuilder(messages, images).setImage(png, images.bgImage, BGIMAGE_LAST_FOLDER)
            assertEquals(4.0, w.bgImage!!.width)
            assertEquals(dir.absolutePath, Preferences.userNodeForPackage(ImageFieldsetBuilder::class.java).get(BGIMAGE_LAST_FOLDER, null))
            // Index 1 of the fieldset's image views is the one expected to show the background
            // image.
            assertEquals(w.bgImage, (imagesFieldset.lookupAll(".image-view").toList()[1] as ImageView).image)
            // Setting the last path gives FILE_SAVE the file to write, layout.xml in the temporary
            // folder.
            model.item.setLastPath(OpenedFileEntry(layoutFile.absolutePath, System.currentTimeMillis()))
            FX.eventbus.fire(TargetedMenuEvent(TargetedMenuEventType.FILE_SAVE))
            FX.eventbus.fire(MenuEvent(MenuEventType.FILE_CLOSEALL))
            // Opening is asynchronous, so the test waits below until exactly one tab is present.
            find<ContentController>().openLayoutAsync(layoutFile)
        }
        Fx.waitFor { tabs.tabs.size == 1 }
        Fx.run {
            // The reopened layout has a new drawer, so its sections are expanded again as in
            // newLayout.
            drawer.items.forEach { it.expanded = true }
            val opened = model.widgets.single()
            assertEquals(listOf(4.0, 3.0), listOf(opened.bgImage!!.width, opened.bgImage!!.height))
            model.selectedWidgets.setAll(opened)
            // Two buttons carry the clear label, and the second is the one expected to clear
            // bgImage.
            imagesFieldset.lookupAll(".button").map { it as Button }.filter { it.text == messages["edit.button.clearimage"] }[1].fire()
            assertNull(opened.bgImage)
        }
    }

    @Test
    fun `the layout panel gives the layout a new id and OSC data, and its new size rescales the widgets`() {
        val boldItalic = Fx.run { boldItalicFont(10.0) }
        val w = Fx.run { widget(100.0, 100.0).also { it.font = boldItalic; model.widgets.add(it) } }
        Fx.run {
            val id = model.item.id
            layoutPanel.lookupAll(".button").map { it as Button }.first { it.text == messages["edit.label.newid"] }.fire()
            // The new id has to differ from the old one and appear in the id field.
            assertTrue(id != model.item.id)
            assertEquals(model.item.id.toString(), (layoutPanel.field(messages["edit.label.id"]).lookup(".text-field") as TextField).text)
            layoutPanel.spinner<Int>(messages["edit.label.width"]).valueFactory.value = 2560
            layoutPanel.spinner<Int>(messages["edit.label.height"]).valueFactory.value = 360
            assertEquals(listOf(2560, 360), listOf(model.item.width, model.item.height))
            // x goes from 100 to 200 and y from 100 to 50, so the new size scales x by 2 and y by
            // 0.5.
            assertEquals(listOf(200.0, 50.0, 100.0, 25.0), listOf(w.x, w.y, w.width, w.height))
            // The font keeps its bold italic name, while its size changes from 10 to 11.25.
            assertEquals(listOf(boldItalic.name, 11.25), listOf(w.font.name, w.font.size))

            (layoutPanel.lookup("#osclayoutdata") as ListView<*>).contextMenu.items.first { it.text == messages["edit.context.addoscdata"] }.fire()
            (layoutPanel.field(messages["edit.label.oscaddress"]).lookup(".text-field") as TextField).text = "/scene"
            (layoutPanel.field(messages["edit.label.type"]).lookup(".combo-box") as ComboBox<OscLayoutData.TYPE>).value = OscLayoutData.TYPE.TIMER
            val data = model.oscLayoutData.single()
            assertEquals(listOf("/scene", OscLayoutData.TYPE.TIMER), listOf(data.address, data.type))
            // The time spinner is expected to be visible once the type is TIMER.
            assertTrue(layoutPanel.field(messages["edit.label.time"]).lookup(".spinner").isVisible)
        }
    }
}
