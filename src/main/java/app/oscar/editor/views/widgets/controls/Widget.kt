/*
 * A JavaFX control base class that draws one OSC widget from its WidgetData and keeps two values,
 * x and y, each in 0..1, in step with that data's OSC entries. Data changes, incoming OSC messages
 * and double taps all end in updateValuesByOscData, which averages the listening entries into the
 * values. Mouse input goes through processEvents to the subclass's onEvent, and a changed value
 * makes sendOscBundle pack the entries into one bundle for onSendOscBundle. Redraws are queued on
 * the FX thread, clear the children and let subclasses rebuild them through updateDrawObjects,
 * draw and the nodes cached by find.
 */
package app.oscar.editor.views.widgets.controls

import app.oscar.editor.database.models.OscData
import app.oscar.editor.database.models.WidgetData
import com.illposed.osc.OSCBundle
import com.illposed.osc.OSCMessage
import java.util.concurrent.atomic.AtomicBoolean
import javafx.application.Platform
import javafx.geometry.VPos
import javafx.scene.Node
import javafx.scene.control.Control
import javafx.scene.control.Skin
import javafx.scene.control.SkinBase
import javafx.scene.image.ImageView
import javafx.scene.input.MouseEvent
import javafx.scene.paint.Color
import javafx.scene.shape.Rectangle
import javafx.scene.text.Font
import javafx.scene.text.Text
import javafx.scene.text.TextAlignment
import tornadofx.runAsync

abstract class Widget(val d: WidgetData) : Control() {

    /**
     * True only inside updateValuesByOscData, so the value setters do not write values read from
     * the OSC data back into it.
     */
    private val silentValueUpdate: AtomicBoolean = AtomicBoolean(false)

    /**
     * Holds every node made by find; it outlives children.clear(), so nodes are reused across
     * redraws instead of rebuilt.
     */
    private val drawObjects = mutableListOf<Node>()

    init {
        styleClass.add(this.javaClass.simpleName)
        // The widget places and sizes itself from its data, so no parent layout may resize it.
        isManaged = false
        layoutX = d.x
        layoutY = d.y
        width = d.width
        height = d.height
        d.xProperty.addListener { _, _, it ->
            layoutX = it.toDouble()
        }
        d.yProperty.addListener { _, _, it ->
            layoutY = it.toDouble()
        }
        d.widthProperty.addListener { _, _, it ->
            width = it.toDouble()
            updateInternalDrawObjects()
        }
        d.heightProperty.addListener { _, _, it ->
            height = it.toDouble()
            updateInternalDrawObjects()
        }
        d.subscribe { changeEvent ->
            // position-only changes don't re-read values from the OSC data
            val ignoredProps = arrayOf("xProperty", "yProperty")
            if (changeEvent.changes.any { !ignoredProps.contains(it.prop.name) })
                updateValuesByOscData()
        }
    }

    /**
     * Called through runAsync on a daemon background thread, not the FX thread; while null, built
     * bundles are dropped.
     */
    var onSendOscBundle: ((OSCBundle) -> Unit)? = null

    /**
     * The value that is actually drawn, clamped like xValue, and each assignment queues a redraw;
     * it follows xValue at once only when localFeedback is on.
     */
    protected var xDisplayedValue: Float = 0f
        private set(value) {
            field = if (value > 1) 1f else if (value < 0) 0f else value
            updateInternalDrawObjects()
        }

    var xValue: Float = 0f
        set(value) {
            // Clamps into 0..1, for example 1.3 becomes 1f and -0.2 becomes 0f.
            field = if (value > 1) 1f else if (value < 0) 0f else value
            if (d.localFeedback) xDisplayedValue = field
            // Outside a silent update, each OSC entry gets the new x and y through updateByValues.
            if (!silentValueUpdate.get()) updateOscDataFromValues()
        }

    protected var yDisplayedValue: Float = 0f
        private set(value) {
            field = if (value > 1) 1f else if (value < 0) 0f else value
            updateInternalDrawObjects()
        }

    var yValue: Float = 0f
        set(value) {
            field = if (value > 1) 1f else if (value < 0) 0f else value
            if (d.localFeedback) yDisplayedValue = field
            if (!silentValueUpdate.get()) updateOscDataFromValues()
        }

    // Runs after the value fields above are initialised, so their 0 does not replace the loaded values.
    init {
        updateValuesByOscData()
    }

    private fun updateOscDataFromValues() = d.oscData.forEach {
        it.updateByValues(xValue, yValue)
    }


    private fun updateValuesByOscData() {
        val xVals = mutableListOf<Float>()
        val yVals = mutableListOf<Float>()
        // Averages the listening entries, so x values of 0.2 and 0.6 give 0.4; with no listening
        // entry both sums are 0 over maxOf(0, 1) = 1, giving 0.
        d.oscData.filter { it.isListening }.forEach { oscData ->
            oscData.values.let {
                xVals += it.first
                yVals += it.second
            }
        }
        silentValueUpdate.set(true)
        xValue = xVals.sum() / maxOf(xVals.size, 1)
        yValue = yVals.sum() / maxOf(yVals.size, 1)
        // Set directly, whatever localFeedback says, so a state received from the data is always
        // shown.
        xDisplayedValue = xValue
        yDisplayedValue = yValue
        silentValueUpdate.set(false)
    }

    /**
     * Only listening entries with exactly the message's address take the arguments; the values are
     * recomputed even when none matched.
     */
    fun processIncomingOscMessage(msg: OSCMessage) {
        d.oscData.filter { it.address == msg.address && it.isListening }
            .forEach { oscData ->
                if (msg.isInfoSet) {
                    // Each argument is passed with the type tag at the same position; without type
                    // info the arguments go in untyped.
                    msg.info.argumentTypeTags.forEachIndexed { i, typeTag ->
                            oscData.processOscArgument(msg.arguments[i], typeTag)
                    }
                } else msg.arguments.forEach { oscData.processOscArgument(it) }
            }
        updateValuesByOscData()
    }

    private fun sendOscBundle() {
        OSCBundle().apply {
            d.oscData.forEach {
                val args = mutableListOf<Any>()
                // Arguments go in the order float, int, string; an entry with no active axis adds
                // no message.
                if (it.floatActiveAxis != OscData.AXIS.NONE)
                    args += it.floatVal
                if (it.intActiveAxis != OscData.AXIS.NONE)
                    args += it.intVal
                if (it.stringActiveAxis != OscData.AXIS.NONE)
                    args += it.stringVal
                if (args.isNotEmpty())
                    addPacket(OSCMessage(it.address, args))
            }
        }.let {
            // A daemon thread keeps slow sending off the UI thread and does not keep the JVM
            // running.
            runAsync(daemon = true) {
                onSendOscBundle?.invoke(it)
            }
        }
    }


    /**
     * Posted with runLater because values can change off the FX thread; each call queues a full
     * rebuild, and clearing transforms before adding d.affine keeps a single copy of it.
     */
    private fun updateInternalDrawObjects() = Platform.runLater {
        children.clear()
        transforms.clear()
        transforms += d.affine
        updateDrawObjects()
        draw()
    }

    /**
     * Subclass hook for building its nodes through find; the base does nothing.
     */
    protected open fun updateDrawObjects() {

    }

    open fun draw() {

    }

    /**
     * The node is added to children on every redraw, made and cached on the first. isManaged =
     * false keeps layout from moving or resizing it.
     */
    protected fun <T : Node> find(id:String, factory: () -> T): T {
        // A cached node must be added back because every redraw cleared the children first.
        drawObjects.find { it.id == id }?.let {
            children += it
            return it as T
        } ?: run {
            return factory().apply {
                isManaged = false
                this.id = id
                drawObjects += this
                children += this
            }
        }
    }

    protected fun drawBackground() {
        find(ID_BACKGROUND) { Rectangle() }.apply {
            // Inset by the border on each side, with arcs reduced to match, so a 100x40 widget
            // with border 2 gets a 96x36 rectangle at (2,2).
            arcHeight = d.edge - d.border*2
            arcWidth = d.edge - d.border*2
            x = d.border
            y = d.border
            width = this@Widget.width - d.border*2
            height = this@Widget.height - d.border*2
            fill = d.bgColor
        }

    }

    protected fun drawBackgroundImage() {
        d.bgImage?.let {
            find(ID_BGIMAGE) { ImageView() }.apply {
                image = it
                // Here width and height resolve to the widget's own size, so the image covers the
                // whole control, border included.
                fitWidth = width
                fitHeight = height
            }
        }
    }

    protected fun drawRectBorder() {
        // A zero border adds no border node, so any earlier one stays out of the cleared children.
        if (d.border == 0.0) return
        find(ID_BORDER) { Rectangle() }.apply {
            arcHeight = d.edge
            arcWidth = d.edge
            // The stroke is centred on the outline, so a half-border offset keeps it inside the
            // widget: border 4 gives a rectangle at (2,2) that is width-4 wide.
            x = d.border/2
            y = d.border/2
            width = this@Widget.width - d.border
            height = this@Widget.height - d.border
            stroke = d.borderColor
            fill = Color.TRANSPARENT
            strokeWidth = d.border
        }
    }

    protected fun drawText() {
        find(ID_TEXT) { Text() }.apply {
            x = 0.0
            // The widget's height, so with VPos.CENTER the text sits at mid-height; the font is
            // drawn at twice the stored size.
            y = height / 2
            wrappingWidth = this@Widget.width
            textAlignment = TextAlignment.CENTER
            textOrigin = VPos.CENTER
            font = Font.font(d.font.family, d.font.size * 2)
            fill = d.textColor
            text = d.getTextToDisplay()
        }

    }

    fun processEvents(event: MouseEvent) {
        val oldX = xValue
        val oldY = yValue
        var changed = false

        // A double tap counts as a change even if onEvent handles nothing; onEvent still runs.
        if (event.clickCount == 2) {
            onDoubleTap()
            changed = true
        }
        // onEvent is the left operand, so it is always called, even after a double tap.
        changed = onEvent(event) || changed
        if (!changed) return

        // send osc message only if value changed
        if (xValue != oldX || yValue != oldY
                || xValue != xDisplayedValue || yValue != yDisplayedValue)
            sendOscBundle()
    }

    private fun onDoubleTap() {
        // Other widget types ignore the double tap, yet processEvents still treats it as a change.
        if (listOf(WidgetData.TYPE.FADER, WidgetData.TYPE.KNOB, WidgetData.TYPE.XYPAD).contains(d.type).not())
            return
        // Each active argument type is reset to its stored default with the matching type tag
        // before the values are recomputed.
        d.oscData.forEach {
            if (it.floatActiveAxis != OscData.AXIS.NONE)
                it.processOscArgument(it.floatDef, 'f')
            if (it.stringActiveAxis != OscData.AXIS.NONE)
                it.processOscArgument(it.stringDef, 's')
            if (it.intActiveAxis != OscData.AXIS.NONE)
                it.processOscArgument(it.intDef, 'i')
        }
        updateValuesByOscData()
    }

    protected open fun onEvent(event: MouseEvent): Boolean {
        return false
    }


    override fun createDefaultSkin(): Skin<*>? = WidgetSkin(this)

    /**
     * Adds nothing of its own; the control manages its children itself.
     */
    class WidgetSkin(widget: Widget) : SkinBase<Widget>(widget)

    companion object {
        // Ids that find uses to cache and look up the drawn nodes.
        const val ID_BACKGROUND = "background"
        const val ID_FOREGROUND = "foreground"
        const val ID_BGIMAGE = "bgimage"
        const val ID_FGIMAGE = "fgimage"
        const val ID_BORDER = "border"
        const val ID_TEXT = "text"
    }
}
