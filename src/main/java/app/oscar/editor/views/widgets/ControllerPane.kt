package app.oscar.editor.views.widgets

import app.oscar.editor.database.models.OscLayoutData
import app.oscar.editor.network.OscManager
import app.oscar.editor.util.createWidget
import app.oscar.editor.util.toMouseEvent
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.views.widgets.controls.Widget
import com.illposed.osc.OSCMessage
import javafx.beans.property.ReadOnlyObjectProperty
import javafx.event.EventHandler
import javafx.scene.input.MouseEvent
import javafx.scene.input.TouchEvent
import javafx.scene.layout.Pane
import javafx.scene.transform.Scale
import kotlin.math.min
import tornadofx.runAsync
import tornadofx.runLater

/**
 * Plays the selected layout: its widgets are scaled to fit this pane, mouse and touch input drives
 * them, and what they send goes out through the OscManager.
 */
class ControllerPane(private val layout: ReadOnlyObjectProperty<OscLayoutModel>, private val oscManager: OscManager) : Pane() {

    private val scale = Scale()

    /**
     * Holds the widgets at the layout's own size; layoutChildren scales it and centres it.
     */
    private val widgetContainer = Pane().apply {
        isManaged = false
        transforms += scale
    }

    private val widgets get() = widgetContainer.children.filterIsInstance<Widget>()

    init {
        children += widgetContainer
        layout.addListener { _, old, new ->
            old?.let { stopOscLayoutData(it) }
            showLayout(new)
        }
        showLayout(layout.value)
    }

    private fun showLayout(model: OscLayoutModel?) {
        // Higher z is added later, so it is drawn on top and picked first.
        widgetContainer.children.setAll(model?.widgets.orEmpty().sortedBy { it.z }.map { createControl(it.createWidget()) })
        requestLayout()
        model?.oscLayoutData?.forEach { data ->
            when (data.type) {
                OscLayoutData.TYPE.ON_SELECT -> oscManager.send(data.getBundle())
                // Sends at once and then every typeTime ms. Cancelling does not interrupt, as an interrupt during
                // a send closes the port's channel for good; the loop ends after its sleep.
                OscLayoutData.TYPE.TIMER -> data.oscJob = runAsync(daemon = true) {
                    while (!isCancelled) {
                        oscManager.send(data.getBundle())
                        Thread.sleep(data.typeTime.toLong())
                    }
                }
            }
        }
    }

    private fun stopOscLayoutData(model: OscLayoutModel) = model.oscLayoutData.forEach {
        it.oscJob?.cancel(false)
        it.oscJob = null
    }

    /**
     * JavaFX hands drags, releases and moved touch points to the widget they were pressed on. A
     * widget that is not touchable is mouse transparent, so the touchable one under it gets the
     * press. Mouse events synthesized from touches are skipped, as the touch events carry them.
     */
    private fun createControl(widget: Widget) = widget.apply {
        isManaged = false
        mouseTransparentProperty().bind(d.isTouchableProperty.not())
        onSendOscBundle = oscManager::send
        val mouseHandler = EventHandler<MouseEvent> { if (!it.isSynthesized) processEvents(it) }
        listOf(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED).forEach {
            addEventHandler(it, mouseHandler)
        }
        addEventHandler(TouchEvent.ANY) { processEvents(it.touchPoint.toMouseEvent(it)) }
    }

    /**
     * Scales the layout to the largest size that fits, keeping its proportions, and centres it.
     */
    override fun layoutChildren() {
        val model = layout.value ?: return
        val layoutWidth = model.width.value.toDouble()
        val layoutHeight = model.height.value.toDouble()
        val factor = min(width / layoutWidth, height / layoutHeight)
        scale.x = factor
        scale.y = factor
        widgetContainer.relocate((width - layoutWidth * factor) / 2, (height - layoutHeight * factor) / 2)
    }

    /**
     * Called from the OSC receiving thread; the widgets are updated on the FX thread.
     */
    fun onIncomingOscMessage(msg: OSCMessage) = runLater {
        widgets.forEach { it.processIncomingOscMessage(msg) }
    }
}
