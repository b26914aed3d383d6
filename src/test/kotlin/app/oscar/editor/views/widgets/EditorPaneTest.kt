/*
 * Tests the layout editor pane by opening a new layout in an EditorView of its own tornadofx Scope
 * on a shown 800 by 600 Stage, then driving it as a user would. Mouse events are built at
 * widget-container coordinates, converted through the container's current transforms, and fired at
 * the Selector. Menu commands go out on the event bus targeted at this test's model. Every read or
 * write of nodes and models runs inside Fx.run, and the tests call Fx.settle or Fx.waitFor between
 * a model change and the checks on the Widget nodes. Setup waits for the first fitted zoom, and
 * teardown closes the stage before deregistering the scope.
 */
package app.oscar.editor.views.widgets

import app.oscar.editor.Fx
import app.oscar.editor.database.models.OscData
import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.database.undo.UndoManager
import app.oscar.editor.events.AddWidgetEvent
import app.oscar.editor.events.TargetedMenuEvent
import app.oscar.editor.events.TargetedMenuEventType
import app.oscar.editor.util.addWidgetMenuItems
import app.oscar.editor.util.relativeViewportBounds
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.viewmodels.SettingsModel
import app.oscar.editor.views.EditorView
import app.oscar.editor.views.widgets.controls.Fader
import app.oscar.editor.views.widgets.controls.Graph
import app.oscar.editor.views.widgets.controls.Knob
import app.oscar.editor.views.widgets.controls.Pad
import app.oscar.editor.views.widgets.controls.RMEeq
import app.oscar.editor.views.widgets.controls.ToggleButton
import app.oscar.editor.views.widgets.controls.Widget
import app.oscar.editor.views.widgets.controls.XYPad
import java.util.ResourceBundle
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javafx.event.Event
import javafx.event.EventType
import javafx.scene.Group
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.canvas.Canvas
import javafx.scene.control.ContextMenu
import javafx.scene.control.Menu
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.paint.Color
import javafx.scene.paint.Paint
import javafx.scene.robot.Robot
import javafx.scene.shape.Path
import javafx.scene.shape.Rectangle
import javafx.scene.shape.Shape
import javafx.scene.text.Text
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import tornadofx.FX
import tornadofx.FXEventRegistration
import tornadofx.Scope
import tornadofx.find

/**
 * A new layout in an EditorView of its own scope, built as ContentView builds a tab's, driven
 * through the Selector with mouse events at layout coordinates.
 */
class EditorPaneTest {
    private lateinit var settings: SettingsModel
    private lateinit var model: OscLayoutModel
    private lateinit var scope: Scope
    private lateinit var view: EditorView
    private lateinit var stage: Stage
    /**
     * Read through a getter on each use, so it always returns the view's current pane.
     */
    private val pane get() = view.viewerPane
    /**
     * single() throws unless the pane holds exactly one Selector child.
     */
    private val selector get() = pane.children.filterIsInstance<Selector>().single()
    /**
     * In the container's child order, which the z-order test compares to. The cast throws if any
     * child is not a Widget.
     */
    private val shown get() = pane.widgetContainer.children.map { it as Widget }

    @BeforeEach
    fun open() = Fx.run {
        // Looked up outside the test scope and then placed in it, so the view's undo commands
        // reach this manager.
        val undoManager = find<UndoManager<OscLayout>>()
        settings = SettingsModel(persistOnChange = false)
        model = OscLayoutModel(OscLayout())
        scope = Scope(model, settings, undoManager)
        // The view is resolved in the new scope, which carries the model, settings and undo
        // manager passed just above.
        view = find(scope)
        stage = Stage().apply { scene = Scene(view.root, 800.0, 600.0); show() }
        FX.setPrimaryStage(scope, stage)
    }.also { Fx.waitFor { pane.scaleX < 1 } }

    @AfterEach
    fun close() = Fx.run { stage.close(); scope.deregister() }

    /**
     * A square WidgetData with its top-left corner at (x, y) and a side of size, 50 by default.
     */
    private fun widget(x: Double, y: Double, size: Double = 50.0) = WidgetData().also {
        it.x = x; it.y = y; it.width = size; it.height = size
    }

    /**
     * Settles after the change so that the new Widget nodes exist before a test reads shown.
     */
    private fun add(vararg widgets: WidgetData) = Fx.run { model.widgets.addAll(widgets) }.also { Fx.settle() }

    /**
     * Targets the event at this model, as a menu event for the selected layout would be.
     */
    private fun fire(type: TargetedMenuEventType) = Fx.run { FX.eventbus.fire(TargetedMenuEvent(type, model)) }

    private fun undo() {
        // Settles first, so the edit being undone has been applied before EDIT_UNDO is fired.
        Fx.settle()
        fire(TargetedMenuEventType.EDIT_UNDO)
    }

    /** A mouse event at (x, y) in layout coordinates, handed to the Selector as a pointer would. */
    private fun mouse(type: EventType<MouseEvent>, x: Double, y: Double, button: MouseButton = MouseButton.PRIMARY,
                      shift: Boolean = false, shortcut: Boolean = false) = Fx.run {
        // Layout coordinates go through the container's transforms, so the same (x, y) hits the
        // same spot at any zoom or scroll.
        val scene = pane.widgetContainer.localToScene(x, y)
        val screen = pane.widgetContainer.localToScreen(x, y)
        // In this constructor, shortcut sets the control-down flag, and only the button in use is
        // reported as down. The event is marked still since press.
        Event.fireEvent(selector, MouseEvent(type, scene.x, scene.y, screen.x, screen.y, button, 1, shift, shortcut,
                false, false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY,
                false, false, true, null))
    }

    /**
     * Sends two drag events, one at the midpoint and one at the target, so the handlers see an
     * intermediate step before the release.
     */
    private fun drag(fromX: Double, fromY: Double, toX: Double, toY: Double, shift: Boolean = false, shortcut: Boolean = false) {
        mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY, shift = shift, shortcut = shortcut)
        mouse(MouseEvent.MOUSE_DRAGGED, (fromX + toX) / 2, (fromY + toY) / 2, shift = shift, shortcut = shortcut)
        mouse(MouseEvent.MOUSE_DRAGGED, toX, toY, shift = shift, shortcut = shortcut)
        mouse(MouseEvent.MOUSE_RELEASED, toX, toY, shift = shift, shortcut = shortcut)
    }

    /**
     * A zero-length drag, so a click also sends press, two drags and a release at one point.
     */
    private fun click(x: Double, y: Double, shift: Boolean = false) = drag(x, y, x, y, shift)

    /**
     * zip stops at the shorter list, so any extra values go unchecked. Each pair may differ by up
     * to 1e-3.
     */
    private fun assertNear(expected: List<Double>, actual: List<Double>) =
            expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 1e-3) }

    /**
     * Throws unless the widget has exactly one child with this id.
     */
    private fun Widget.part(id: String) = childrenUnmodifiable.single { it.id == id }

    /**
     * Casts to Shape, so it only works on shape parts; it returns the fill by default and the
     * stroke when fill is false.
     */
    private fun Node.paint(fill: Boolean = true): Paint? = if (fill) (this as Shape).fill else (this as Shape).stroke

    @Test
    fun addsEachKindFromTheMenuAndDrawsItFromItsData() {
        // ContentView hands the menu's untargeted events to the selected layout.
        FX.eventbus.subscribe<AddWidgetEvent>(scope, FXEventRegistration(AddWidgetEvent::class, null) {
            // Only untargeted events are re-fired with this model as target. The re-fired event
            // has a target, so it is not handled here again.
            if ((it as AddWidgetEvent).target == null) FX.eventbus.fire(AddWidgetEvent(it.widget, model))
        })
        // Firing every add-widget menu item in order yields the nine widgets listed below, in menu
        // order.
        Fx.run { Menu().apply { addWidgetMenuItems() }.items.forEach { it.fire() } }
        Fx.run { model.widgets[6].apply { displayName = true; text = "Label" } }
        // Waits for both the count and the label text, since the label change is applied after the
        // adds.
        Fx.waitFor { shown.size == 9 && (shown[6].part(Widget.ID_TEXT) as Text).text == "Label" }

        Fx.run {
            assertEquals(listOf(Fader::class, Fader::class, Pad::class, ToggleButton::class, Knob::class, Graph::class,
                    Pad::class, XYPad::class, RMEeq::class), shown.map { it::class })
            shown.forEach { w ->
                assertEquals(w.d.bgColor, w.part(Widget.ID_BACKGROUND).paint())
                if (w.d.border > 0) assertEquals(w.d.borderColor, w.part(Widget.ID_BORDER).paint(fill = false))
                assertEquals(w.d.getTextToDisplay(), (w.part(Widget.ID_TEXT) as Text).text)
                // Each widget node sits at its data's position and has its data's size.
                assertEquals(listOf(w.d.x, w.d.y, w.d.width, w.d.height), listOf(w.layoutX, w.layoutY, w.width, w.height))
            }
            // The horizontal fader is the vertical one turned by 90 degrees.
            assertEquals(200.0, shown[1].boundsInParent.width, 1e-9)
            // The expected pad background corner arc is 8 − 2·3 = 2.
            assertEquals(8.0 - 2 * 3.0, (shown[2].part(Widget.ID_BACKGROUND) as Rectangle).arcWidth)
            // The graph's line is stroked in the data's foreground colour.
            assertEquals(model.widgets[5].fgColor, (shown[5].part("linepath") as Path).stroke)
        }
    }

    @Test
    fun rubberBandAndShiftSelect() {
        // Widget a covers 0–50, b covers 100–150 on the x axis, and c covers 300–350 on both axes.
        val (a, b, c) = listOf(widget(0.0, 0.0), widget(100.0, 0.0), widget(300.0, 300.0))
        add(a, b, c)
        // Copies the selection on the FX thread at each call, so earlier results don't change.
        val selected = { Fx.run { model.selectedWidgets.toSet() } }

        // The band from (−10, −10) to (160, 60) encloses a and b fully but misses c.
        drag(-10.0, -10.0, 160.0, 60.0)
        assertEquals(setOf(a, b), selected())
        click(325.0, 325.0, shift = true)
        assertEquals(setOf(a, b, c), selected())
        // A shift-click on a widget that is already selected removes it from the selection.
        click(25.0, 25.0, shift = true)
        assertEquals(setOf(b, c), selected())
        // A plain click on empty canvas clears the selection.
        click(600.0, 600.0)
        assertEquals(emptySet<WidgetData>(), selected())
        click(125.0, 25.0)
        // A shift rubber band over 250–400 adds c to the plain-click selection of b.
        drag(250.0, 250.0, 400.0, 400.0, shift = true)
        assertEquals(setOf(b, c), selected())
        // A selection shows the eight arrows.
        Fx.run { assertTrue((selector.childrenUnmodifiable.filterIsInstance<Group>().single().children).all { (it as Arrow).points.size == 6 }) }
    }

    @Test
    fun draggingAnArrowResizesAndShortcutKeepsTheRatio() {
        val a = widget(50.0, 50.0, 100.0)
        add(a)
        // Selects a, so the resize arrows appear.
        click(100.0, 100.0)
        // The bottom right arrow starts at the corner (150, 150) and points away from the widget.
        drag(160.0, 160.0, 210.0, 185.0)
        // The resize scales each side by the ratio of the pointer's distances from the fixed
        // top-left corner. The width becomes 100·160/110 ≈ 145.45, since x goes 160→210 from 50.
        // The height becomes 100·135/110 ≈ 122.73, since y goes 160→185.
        Fx.run { assertNear(listOf(50.0, 50.0, 100 * 160 / 110.0, 100 * 135 / 110.0), listOf(a.x, a.y, a.width, a.height)) }
        undo()
        // Undo restores both sides in one step.
        Fx.run { assertEquals(listOf(100.0, 100.0), listOf(a.width, a.height)) }

        click(100.0, 100.0)
        drag(160.0, 160.0, 210.0, 185.0, shortcut = true)
        // With the shortcut, both sides take the smaller ratio, 135/110, giving about 122.73 each.
        Fx.run { assertNear(listOf(100 * 135 / 110.0, 100 * 135 / 110.0), listOf(a.width, a.height)) }
        // The arrow on the left edge resizes the width only, keeping the right edge.
        drag(40.0, 50.0 + a.height / 2, 30.0, 0.0)
        // Moving the left arrow from x 40 to 30 widens the widget leftwards. The y movement is
        // ignored, so the height stays at about 122.73.
        Fx.run { assertNear(listOf(50.0 + 100 * 135 / 110.0, 100 * 135 / 110.0), listOf(a.x + a.width, a.height)); assertTrue(a.width > a.height) }
    }

    @Test
    fun draggingMovesTheSelectionOnlyWhenTheMouseCanTranslate() {
        val a = widget(100.0, 100.0)
        add(a)
        Fx.run { settings.mouseCanTranslate.value = false }
        // The same drag with mouseCanTranslate off still selects a but leaves it in place.
        drag(125.0, 125.0, 175.0, 145.0)
        Fx.run { assertEquals(listOf(100.0, 100.0), listOf(a.x, a.y)); assertEquals(listOf(a), model.selectedWidgets) }

        Fx.run { settings.mouseCanTranslate.value = true }
        drag(125.0, 125.0, 175.0, 145.0)
        // The widget moves by the pointer's offset of (50, 20).
        Fx.run { assertNear(listOf(150.0, 120.0), listOf(a.x, a.y)) }
        undo()
        Fx.run { assertEquals(listOf(100.0, 100.0), listOf(a.x, a.y)) }

        // The arrow keys nudge by 10, with the shortcut key by 1, and leave the zoomed view where it is.
        repeat(10) { fire(TargetedMenuEventType.EDIT_ZOOMIN) }
        // Waits until the pane has applied the model's new zoom before clicking at layout
        // coordinates.
        Fx.waitFor { pane.scaleX == model.viewerEvents.value.zoom }
        click(125.0, 125.0)
        Fx.run {
            // The scroll position is taken before the keys are pressed, for the comparison at the
            // end.
            val scroll = listOf(view.root.hvalue, view.root.vvalue)
            // One RIGHT without the shortcut (+10) and two DOWN with the shortcut (+1 each) are
            // fired at the scroll pane.
            listOf(KeyCode.RIGHT to false, KeyCode.DOWN to true, KeyCode.DOWN to true).forEach { (code, shortcut) ->
                Event.fireEvent(view.root, KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, shortcut, false, false))
            }
            // The result is x 100+10 and y 100+1+1.
            assertNear(listOf(110.0, 102.0), listOf(a.x, a.y))
            assertEquals(scroll, listOf(view.root.hvalue, view.root.vvalue))
        }
    }

    @Test
    fun pasteFromTheCanvasMenuLandsUnderThePointer() {
        val a = widget(100.0, 100.0)
        add(a)
        click(125.0, 125.0)
        // Gives the view focus before the context menus are opened.
        Fx.run { view.root.requestFocus() }
        // Finds the one showing ContextMenu, picks the item whose text is the localized string for
        // key, and hides the menu, as choosing an item would.
        fun menuItem(key: String) = Window.getWindows().filterIsInstance<ContextMenu>().single { it.isShowing }.items
                .single { it.text == ResourceBundle.getBundle("Messages").getString(key) }
                .also { (it.parentPopup as ContextMenu).hide() }
        // A secondary click on the selected widget opens the canvas menu there.
        mouse(MouseEvent.MOUSE_CLICKED, 125.0, 125.0, MouseButton.SECONDARY)
        Fx.run { menuItem("menu.edit.copy").fire() }
        // Moves the real pointer, since the paste position is taken from the pointer rather than
        // from the menu event.
        Fx.run { Robot().mouseMove(pane.widgetContainer.localToScreen(400.0, 300.0)) }
        mouse(MouseEvent.MOUSE_CLICKED, 400.0, 300.0, MouseButton.SECONDARY)
        Fx.run { menuItem("menu.edit.paste").fire() }

        Fx.run {
            assertEquals(2, model.widgets.size)
            // The paste selects only the new copy.
            val pasted = model.selectedWidgets.single()
            assertNotSame(a, pasted)
            // The pointer is read in whole screen pixels, about two layout units at this zoom.
            assertEquals(400.0, pasted.x, 1 / pane.scaleX)
            assertEquals(300.0, pasted.y, 1 / pane.scaleX)
            assertEquals(2, shown.size)
        }
    }

    /** Waits for five layout pulses, in which queued zoom and scroll events are applied and the scroll pane settles. */
    private fun waitForPulses() {
        // Each pulse counts down once. The wait gives up after 10 seconds without failing, and the
        // listener is removed in either case.
        val pulses = CountDownLatch(5)
        val count = Runnable { pulses.countDown() }
        Fx.run { stage.scene.addPostLayoutPulseListener(count) }
        pulses.await(10, TimeUnit.SECONDS)
        Fx.run { stage.scene.removePostLayoutPulseListener(count) }
    }

    /** Resets the view and checks that the whole layout shows, centred, at the zoom that fits it. */
    private fun resetShowsTheWholeLayoutCentred() {
        fire(TargetedMenuEventType.VIEW_RESET)
        waitForPulses()
        Fx.run {
            // The fitted zoom is the smaller of the two ratios, so both sides fit. For an 800 by
            // 600 viewport, that would be min(800/1664, 600/936) ≈ min(0.481, 0.641) = 0.481.
            assertEquals(minOf(view.root.viewportBounds.width / (1280 * 1.3), view.root.viewportBounds.height / (720 * 1.3)), pane.scaleX)
            // The visible area and the layout are both compared in scene coordinates.
            val visible = view.root.lookup(".viewport").let { it.localToScene(it.layoutBounds) }
            val layout = pane.widgetContainer.let { it.localToScene(it.layoutBounds) }
            assertTrue(visible.contains(layout), "$layout is not inside $visible")
            assertNear(listOf(visible.centerX, visible.centerY), listOf(layout.centerX, layout.centerY))
        }
    }

    @Test
    fun zoomStaysWithinItsLimitsAndResetFitsTheLayout() {
        // Twice from the fitted view a new layout opens with, as a user may, then from the zoom limits.
        resetShowsTheWholeLayoutCentred()
        resetShowsTheWholeLayoutCentred()
        // The zoom factor per step, about 1.072.
        val step = Math.pow(2.0, 0.1)
        val zoom = { Fx.run { model.viewerEvents.value.zoom } }
        // Sixty steps would multiply the fitted zoom of about 0.5 by 64, well past 10. The zoom
        // must stop at the upper limit, less than one step above it.
        repeat(60) { fire(TargetedMenuEventType.EDIT_ZOOMIN) }
        assertTrue(zoom() >= 10 && zoom() < 10 * step)
        // A hundred steps down would divide by 1024, so the zoom must stop at the 0.1 limit, at
        // most one step below it.
        repeat(100) { fire(TargetedMenuEventType.EDIT_ZOOMOUT) }
        assertTrue(zoom() <= 0.1 && zoom() > 0.1 / step)
        Fx.waitFor { pane.scaleX == model.viewerEvents.value.zoom }
        resetShowsTheWholeLayoutCentred()
    }

    @Test
    fun scrollingBackFromBeyondTheLayoutsBottomRightKeepsTheView() {
        repeat(10) { fire(TargetedMenuEventType.EDIT_ZOOMIN) }
        Fx.waitFor { pane.scaleX == model.viewerEvents.value.zoom }
        // Scrolls to the bottom right corner of the zoomed-in layout.
        Fx.run { view.root.hvalue = 1.0; view.root.vvalue = 1.0 }
        waitForPulses()
        // Zooming out about the bottom right corner lets the view reach past the layout there.
        repeat(3) { fire(TargetedMenuEventType.EDIT_ZOOMOUT) }
        Fx.waitFor { pane.scaleX == model.viewerEvents.value.zoom }
        waitForPulses()
        // Scrolls back a little and records where the view then is.
        val scrolled = Fx.run {
            view.root.hvalue -= 0.05
            view.root.vvalue -= 0.05
            view.root.relativeViewportBounds
        }
        waitForPulses()
        Fx.run {
            val now = view.root.relativeViewportBounds
            // After the pulses, the view may have drifted less than a tenth of its own size on
            // each axis.
            assertTrue(Math.abs(now.minX - scrolled.minX) < scrolled.width / 10, "$scrolled became $now")
            assertTrue(Math.abs(now.minY - scrolled.minY) < scrolled.height / 10, "$scrolled became $now")
        }
    }

    @Test
    fun rasterFollowsShowRasterAndItsSize() {
        // The raster is the pane's only Canvas.
        val raster = Fx.run { pane.children.filterIsInstance<Canvas>().single() }
        // Snapshots the whole canvas and reads the pixel at row 10 and column x.
        fun color(x: Int) = Fx.run { raster.snapshot(null, null).pixelReader.getColor(x, 10) }
        Fx.run { settings.showRaster.value = false }
        // Column 25 is black when the raster is hidden.
        assertEquals(Color.BLACK, color(25))
        Fx.run { settings.showRaster.value = true }
        assertTrue(color(25) != Color.BLACK)
        fire(TargetedMenuEventType.EDIT_INCRASTER)
        // 25 * 1.3 = 32.5
        assertEquals(Color.BLACK, color(25))
        // After the step, the line lies between columns 25 and 33.
        assertTrue(color(32) != Color.BLACK)
    }

    @Test
    fun widgetsFollowTypeZAndUndo() {
        val (a, b) = listOf(widget(0.0, 0.0), widget(10.0, 10.0))
        add(a, b)
        // Kept so that the test can check the same node is reused after the z change.
        val first = Fx.run { shown[0] }
        Fx.run { a.z = 2 }
        Fx.settle()
        // A higher z is drawn on top, and a widget is kept while its type stays.
        Fx.run { assertEquals(listOf(b, a), shown.map { it.d }); assertSame(first, shown[1]) }
        Fx.run { a.type = WidgetData.TYPE.KNOB }
        Fx.settle()
        // A type change replaces the node at the same index with a Knob.
        Fx.run { assertTrue(shown[1] is Knob) }
        Fx.run { model.widgets.remove(a) }
        Fx.settle()
        Fx.run { assertEquals(listOf(b), shown.map { it.d }) }
        undo()
        Fx.settle()
        // Undoing the removal puts a back above b.
        Fx.run { assertEquals(listOf(b, a), shown.map { it.d }) }
    }

    @Test
    fun drawsAPartOnItsFirstRedrawAndKeepsOneGraphLine() {
        val pad = WidgetData().apply { type = WidgetData.TYPE.PAD }
        val graph = WidgetData().apply { type = WidgetData.TYPE.GRAPH; oscData.add(OscData()) }
        add(pad, graph)
        // Before any redraw, the pad has no foreground part.
        Fx.run { assertTrue(shown[0].childrenUnmodifiable.none { it.id == Widget.ID_FOREGROUND }) }
        // A pad without OSC data redraws once when pressed.
        Fx.run { shown[0].processEvents(MouseEvent(MouseEvent.MOUSE_PRESSED, 1.0, 1.0, 1.0, 1.0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null)) }
        // Changing the graph's OSC values and text makes it redraw.
        Fx.run { graph.oscData[0].updateByValues(0.5f, 0.5f); graph.text = "t" }
        Fx.settle()
        Fx.run {
            assertTrue(shown[0].childrenUnmodifiable.any { it.id == Widget.ID_FOREGROUND })
            // A move to, one point each of the 100 values and a line to the right edge.
            assertEquals(102, (shown[1].part("linepath") as Path).elements.size)
        }
    }

    @Test
    fun widgetsStartFromTheirOscDataAndFollowEachGesture() {
        val fader = WidgetData().apply { oscData.add(OscData().apply { floatIsListening = true; floatDef = floatMax }) }
        val toggle = WidgetData().apply { type = WidgetData.TYPE.TOGGLEBUTTON }
        val knob = WidgetData().apply { type = WidgetData.TYPE.KNOB; width = 100.0; height = 100.0; isRelative = false }
        add(fader, toggle, knob)
        // Finds each data's node by identity, since the order in shown depends on z.
        val (f, t, k) = Fx.run { listOf(fader, toggle, knob).map { d -> shown.single { it.d === d } } }
        fun Widget.press(type: EventType<MouseEvent>, x: Double, y: Double, clicks: Int = 1) = Fx.run {
            // Sent straight to the widget, without the Selector, at widget-local coordinates.
            // Returns xValue after the event.
            processEvents(MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, clicks, false, false, false, false, true, false, false, false, false, false, null))
            xValue
        }
        // The fader starts at the value of its OSC data, which was created at its maximum.
        Fx.run { assertEquals(fader.oscData[0].values.first, f.xValue); assertTrue(f.xValue > 0) }
        // The release of a double click flips the toggle again.
        assertEquals(1f, t.press(MouseEvent.MOUSE_RELEASED, 25.0, 25.0))
        assertEquals(0f, t.press(MouseEvent.MOUSE_RELEASED, 25.0, 25.0, clicks = 2))
        // A drag left the knob near its low end, at the lower left; the next one goes to the lower right.
        k.press(MouseEvent.MOUSE_PRESSED, 20.0, 80.0)
        assertEquals(0.05f, k.press(MouseEvent.MOUSE_DRAGGED, 20.0, 80.0), 1e-4f)
        k.press(MouseEvent.MOUSE_RELEASED, 20.0, 80.0)
        k.press(MouseEvent.MOUSE_PRESSED, 80.0, 80.0)
        assertEquals(0.95f, k.press(MouseEvent.MOUSE_DRAGGED, 80.0, 80.0), 1e-4f)
    }

    @Test
    fun xyPadTakesXFromThePointerAndYUpward() {
        val d = WidgetData().apply { type = WidgetData.TYPE.XYPAD; width = 200.0; height = 100.0 }
        add(d)
        val pad = Fx.run { shown.single() }
        fun press(type: EventType<MouseEvent>, x: Double, y: Double) = Fx.run {
            pad.processEvents(MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null))
            listOf(pad.xValue, pad.yValue)
        }
        // x is 50/200 = 0.25. y is measured upward, 1 − 25/100 = 0.75.
        assertEquals(listOf(0.25f, 0.75f), press(MouseEvent.MOUSE_PRESSED, 50.0, 25.0))
        // A drag past the bottom right is clamped to (1, 0).
        assertEquals(listOf(1f, 0f), press(MouseEvent.MOUSE_DRAGGED, 250.0, 150.0))
        // A change of the data re-reads the values from its OSC data, here none, so 0 and 0.
        Fx.run { d.isRelative = true }
        assertEquals(listOf(0f, 0f), press(MouseEvent.MOUSE_PRESSED, 100.0, 50.0))
        // In relative mode, values move by the pointer offset over the size. The x offset is
        // 50/200 = 0.25, and moving up by 50 gives 50/100 = 0.5.
        assertEquals(listOf(0.25f, 0.5f), press(MouseEvent.MOUSE_DRAGGED, 150.0, 0.0))
    }
}
