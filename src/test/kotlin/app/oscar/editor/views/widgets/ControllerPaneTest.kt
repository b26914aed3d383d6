/*
 * Builds two layouts in code and shows them through ContentController's controller view. The first
 * has a fader, a knob and a pad plus on-select data, and the second has a pad and timer data.
 * OscManager sends to a javaosc peer whose packets land in a queue. Tests drive the window with a
 * JavaFX Robot for the mouse and with hand-made TouchEvents, then read what the peer got through
 * next, which drops messages for other addresses until one matches. JUnit makes a new instance per
 * test, so ports, peer, settings and layouts are fresh each time.
 */
package app.oscar.editor.views.widgets

import app.oscar.editor.Fx
import app.oscar.editor.controller.ContentController
import app.oscar.editor.database.models.OscData
import app.oscar.editor.database.models.OscDevice
import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.models.OscLayoutData
import app.oscar.editor.database.models.OscProfile
import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.database.undo.UndoManager
import app.oscar.editor.network.OscManager
import app.oscar.editor.util.unwrap
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.viewmodels.SettingsModel
import app.oscar.editor.views.widgets.controls.Fader
import app.oscar.editor.views.widgets.controls.Knob
import app.oscar.editor.views.widgets.controls.Pad
import app.oscar.editor.views.widgets.controls.Widget
import com.illposed.osc.OSCBadDataEvent
import com.illposed.osc.OSCMessage
import com.illposed.osc.OSCPacketEvent
import com.illposed.osc.OSCPacketListener
import com.illposed.osc.transport.OSCPortIn
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javafx.event.Event
import javafx.event.EventType
import javafx.scene.Node
import javafx.scene.Parent
import javafx.scene.control.ListCell
import javafx.scene.control.ListView
import javafx.scene.input.MouseButton
import javafx.scene.input.PickResult
import javafx.scene.input.TouchEvent
import javafx.scene.input.TouchPoint
import javafx.scene.robot.Robot
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import tornadofx.Scope
import tornadofx.find
import tornadofx.set

/**
 * Opens the controller window from behind the licence check, through ContentController, with an
 * OSC peer on 127.0.0.1 at the active device's port out.
 */
class ControllerPaneTest {
    private val received = LinkedBlockingQueue<OSCMessage>()
    /**
     * The peer listens on this loopback port, and the active device's port out is set to the same
     * number.
     */
    private val peerPort = freePort()
    private val peer = OSCPortIn(InetSocketAddress(InetAddress.getLoopbackAddress(), peerPort))
    /**
     * The model is built through Fx.run because this field is set while JUnit constructs the test
     * instance.
     */
    private val settings = Fx.run { SettingsModel(persistOnChange = false) }
    private lateinit var stage: Stage
    private lateinit var list: ListView<OscLayoutModel>
    private lateinit var pane: ControllerPane

    /**
     * Every widget sits at y 100 and carries one OscData entry with the given address, which is
     * how tests tell widgets and their messages apart.
     */
    private fun widget(type: WidgetData.TYPE, address: String, x: Double, w: Double, h: Double) = WidgetData().apply {
        this.type = type
        this.x = x
        y = 100.0
        width = w
        height = h
        oscData += OscData().apply { this.address = address }
    }

    // the knob lies over the pad and is listed first, but is drawn on top by its z
    private val one = OscLayout().apply {
        layoutName = "One"
        // The fader spans x 100 to 200 and y 100 to 500.
        widgets += widget(WidgetData.TYPE.FADER, "/fader", 100.0, 100.0, 400.0)
        // The knob spans x 300 to 400 and y 100 to 200, has a z of 2 and is not touchable.
        widgets += widget(WidgetData.TYPE.KNOB, "/knob", 300.0, 100.0, 100.0).apply { z = 2; isTouchable = false }
        // The pad spans x 300 to 500 and y 100 to 300, so the knob covers its top-left quarter.
        widgets += widget(WidgetData.TYPE.PAD, "/pad", 300.0, 200.0, 200.0)
        // With intActive set, this data is expected to arrive as the arguments 0.5f and 7.
        oscLayoutData += OscLayoutData().apply { address = "/select"; floatVal = 0.5f; intActive = true; intVal = 7 }
    }
    private val two = OscLayout().apply {
        layoutName = "Two"
        widgets += widget(WidgetData.TYPE.PAD, "/two", 100.0, 100.0, 100.0)
        // This TIMER data with a typeTime of 50 is expected to repeat for as long as Two is
        // selected.
        oscLayoutData += OscLayoutData().apply { address = "/timer"; type = OscLayoutData.TYPE.TIMER; typeTime = 50 }
    }

    @BeforeEach
    fun open() {
        peer.addPacketListener(object : OSCPacketListener {
            override fun handlePacket(event: OSCPacketEvent) { received += event.packet.unwrap() }
            override fun handleBadData(event: OSCBadDataEvent) {}
        })
        peer.startListening()
        Fx.run {
            val profile = OscProfile().apply {
                oscDevices += OscDevice().apply { ip = "127.0.0.1"; portOut = peerPort; portIn = freePort() }
            }
            settings.oscProfiles += profile
            settings.selectedOscProfile.value = profile
            val scope = Scope()
            scope.set(settings, UndoManager<OscLayout>())
            // OscManager is found in this scope before the view is shown, and the result is not
            // kept.
            find<OscManager>(scope)
            // the models are built in the scope find has just made current
            find<ContentController>(scope).showControllerView(listOf(OscLayoutModel(one), OscLayoutModel(two)))
            // The stage is the first open Stage whose scene graph contains a ControllerPane.
            stage = Window.getWindows().filterIsInstance<Stage>().first { w -> w.scene.root.all().any { it is ControllerPane } }
            list = stage.scene.root.lookup(".list-view") as ListView<OscLayoutModel>
            pane = stage.scene.root.all().filterIsInstance<ControllerPane>().first()
            // with no window manager under Xvfb, maximizing has no effect
            stage.width = 1000.0
            stage.height = 800.0
        }
        // Settling follows the resize so that the later Robot positions use the final layout.
        Fx.settle()
    }

    @AfterEach
    fun close() {
        Fx.run {
            stage.close()
            // Clearing the selection lets OscManager release the profile's ports.
            settings.selectedOscProfile.value = null
        }
        peer.close()
    }

    @Test
    fun `the list names both layouts and the selected one's widgets show`() {
        Fx.waitFor { list.lookupAll(".list-cell").map { (it as ListCell<*>).text }.containsAll(listOf("One", "Two")) }
        // The widgets are listed as fader, knob, pad, but they come back as fader, pad, knob, with
        // the knob last because of its z of 2.
        assertEquals(listOf(Fader::class, Pad::class, Knob::class), Fx.run { widgets().map { it::class } })
        Fx.run { list.selectionModel.select(1) }
        // After selecting row 1, only Two's pad is shown.
        assertEquals(listOf("/two"), Fx.run { widgets().map { it.d.oscData.first().address } })
    }

    @Test
    fun `a drag on the fader sends its value to the device`() {
        val fader = Fx.run { widgets().first() }
        // Pressing at half the height sends 0.5, and releasing at a quarter of the height from the
        // top sends 0.75, each within 0.01.
        mouse(fader, 0.5, 0.5) { mousePress(MouseButton.PRIMARY) }
        mouse(fader, 0.5, 0.25) { mouseRelease(MouseButton.PRIMARY) }
        assertEquals(0.5f, next("/fader").arguments[0] as Float, 0.01f)
        assertEquals(0.75f, next("/fader").arguments[0] as Float, 0.01f)
    }

    @Test
    fun `a press goes to the touchable widget under it, a touch point too`() {
        val pad = Fx.run { widgets()[1] }
        // a point under the knob, which is not touchable
        mouse(pad, 0.125, 0.25) { mousePress(MouseButton.PRIMARY) }
        assertEquals(listOf(1f), next("/pad").arguments)
        mouse(pad, 0.125, 0.25) { mouseRelease(MouseButton.PRIMARY) }
        assertEquals(listOf(0f), next("/pad").arguments)
        // The touch is fired straight at the pad, so picking plays no part here.
        touch(pad, TouchPoint.State.PRESSED, TouchEvent.TOUCH_PRESSED)
        assertEquals(listOf(1f), next("/pad").arguments)
        touch(pad, TouchPoint.State.RELEASED, TouchEvent.TOUCH_RELEASED)
        assertEquals(listOf(0f), next("/pad").arguments)
    }

    @Test
    fun `a message handed in for a widget's address moves it`() {
        val fader = Fx.run { widgets().first() }
        // The message is handed in directly rather than over UDP, and the fader's value is awaited
        // because it changes later.
        pane.onIncomingOscMessage(OSCMessage("/fader", listOf(0.3f)))
        Fx.waitFor { fader.xValue == 0.3f }
    }

    @Test
    fun `on select data goes out once, timer data until another layout is selected or the window closes`() {
        // Opening the window with layout One selected is expected to send its on-select data.
        assertEquals(listOf(0.5f, 7), next("/select").arguments)
        Fx.run { list.selectionModel.select(1) }
        // Three /timer messages show that the timer repeats.
        repeat(3) { next("/timer") }
        Fx.run { list.selectionModel.select(0) }
        next("/select")
        assertStopped()
        Fx.run { list.selectionModel.select(1) }
        next("/timer")
        Fx.run { stage.close() }
        assertStopped()
    }

    private fun assertStopped() {
        // The first pause lets /timer messages already in flight arrive before they are dropped.
        // After that, the following 300 ms must bring none.
        Thread.sleep(100)
        received.clear()
        Thread.sleep(300)
        assertNull(received.firstOrNull { it.address == "/timer" })
    }

    private fun next(address: String): OSCMessage {
        while (true) {
            // Each poll waits up to five seconds, and a silent peer ends the test with an error
            // naming the awaited address.
            val msg = received.poll(5, TimeUnit.SECONDS) ?: error("nothing received for $address")
            if (msg.address == address) return msg
        }
    }

    private fun widgets() = pane.all().filterIsInstance<Widget>().toList()

    /** Moves the pointer to [fx] of the widget's width and [fy] of its height, then acts. */
    private fun mouse(widget: Widget, fx: Double, fy: Double, action: Robot.() -> Unit) {
        // localToScreen turns the fraction of the widget's size into screen coordinates for the
        // Robot.
        Fx.run { Robot().apply { mouseMove(widget.localToScreen(widget.width * fx, widget.height * fy)); action() } }
        Fx.settle()
    }

    /** Fires a touch at the widget's middle, as JavaFX delivers it to the widget it was pressed on. */
    private fun touch(widget: Widget, state: TouchPoint.State, type: EventType<TouchEvent>) = Fx.run {
        val scene = widget.localToScene(widget.width / 2, widget.height / 2)
        val screen = widget.localToScreen(widget.width / 2, widget.height / 2)
        // The point has id 1, targets the widget, and picks it at the widget's middle.
        val point = TouchPoint(1, state, scene.x, scene.y, screen.x, screen.y, widget, PickResult(widget, scene.x, scene.y))
        Event.fireEvent(widget, TouchEvent(type, point, listOf(point), 1, false, false, false, false))
    }

    private fun Node.all(): Sequence<Node> =
        sequenceOf(this) + ((this as? Parent)?.childrenUnmodifiable?.asSequence()?.flatMap { it.all() } ?: emptySequence())

    /**
     * The socket is bound to loopback, the same address the peer uses.
     */
    private fun freePort() = DatagramSocket(0, InetAddress.getLoopbackAddress()).use { it.localPort }
}
