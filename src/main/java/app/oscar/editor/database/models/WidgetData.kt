/*
 * Holds the editable state of one widget as JavaFX properties and keeps a derived `bounds` box,
 * the axis-aligned box around the widget after rotation, in step with its position, size and
 * rotation. Changes to x, y, width, height or rotation flow through `updateBounds`, which
 * recomputes that box. Editing goes the other way through the `set…FromBound` methods: they build
 * a target box and hand it to `updateAttributesFromBounds`, which solves for the unrotated
 * position and size. Each event from `allObs` reaches subscribers wrapped in an `UndoEvent` that
 * carries this widget.
 */
package app.oscar.editor.database.models

import app.oscar.editor.database.annotations.NoAutoObserve
import app.oscar.editor.database.undo.ObservableModel
import app.oscar.editor.database.undo.UndoEvent
import io.reactivex.Observer
import java.util.Locale
import java.util.ResourceBundle
import javafx.beans.binding.Bindings
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleDoubleProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import javafx.beans.value.ObservableValue
import javafx.collections.FXCollections
import javafx.collections.ObservableList
import javafx.geometry.BoundingBox
import javafx.geometry.Bounds
import javafx.scene.image.Image
import javafx.scene.paint.Color
import javafx.scene.text.Font
import javafx.scene.transform.Affine
import javafx.util.StringConverter
import org.ejml.simple.SimpleMatrix
import org.simpleframework.xml.Root
import tornadofx.getValue
import tornadofx.objectBinding
import tornadofx.onChange
import tornadofx.setValue

@Root
class WidgetData : ObservableModel<UndoEvent<WidgetData>>() {
    /**
     * Built with an extractor, so the list reports changes inside its elements' properties as well
     * as additions and removals.
     */
    var oscData: ObservableList<OscData> = FXCollections.observableArrayList<OscData>(GetJavaFXExtractor())


    val typeProperty = SimpleObjectProperty<TYPE>(TYPE.FADER)
    var type: TYPE by typeProperty

    val textProperty = SimpleStringProperty("new Widget")
    var text: String by textProperty

    val fgColorProperty = SimpleObjectProperty<Color>(Color.web("#e64d4d"))
    var fgColor: Color by fgColorProperty

    val bgColorProperty = SimpleObjectProperty<Color>(Color.gray(0.1))
    var bgColor: Color by bgColorProperty

    val textColorProperty = SimpleObjectProperty<Color>(Color.WHITE)
    var textColor: Color by textColorProperty

    val borderColorProperty = SimpleObjectProperty<Color>(Color.GREEN)
    var borderColor: Color by borderColorProperty

    val xProperty = SimpleDoubleProperty(50.0)
    var x: Double by xProperty

    val yProperty = SimpleDoubleProperty(50.0)
    var y: Double by yProperty

    val zProperty = SimpleIntegerProperty(1)
    var z: Int by zProperty

    val widthProperty = SimpleDoubleProperty(50.0)
    var width: Double by widthProperty

    val heightProperty = SimpleDoubleProperty(50.0)
    var height: Double by heightProperty

    val borderProperty = SimpleDoubleProperty(5.0)
    var border: Double by borderProperty

    val edgeProperty = SimpleDoubleProperty(10.0)
    var edge: Double by edgeProperty

    val rotationProperty = SimpleDoubleProperty(0.0)
    var rotation: Double by rotationProperty

    val xRefProperty = SimpleDoubleProperty(0.0)
    var xRef: Double by xRefProperty

    val yRefProperty = SimpleDoubleProperty(0.0)
    var yRef: Double by yRefProperty

    val isTouchableProperty = SimpleBooleanProperty(true)
    var isTouchable: Boolean by isTouchableProperty

    val displayNameProperty = SimpleBooleanProperty(false)
    var displayName: Boolean by displayNameProperty

    val localFeedbackProperty = SimpleBooleanProperty(true)
    var localFeedback: Boolean by localFeedbackProperty

    val isSlidingProperty = SimpleBooleanProperty(false)
    var isSliding: Boolean by isSlidingProperty

    val isRelativeProperty = SimpleBooleanProperty(false)
    var isRelative: Boolean by isRelativeProperty

    val contForeImgProperty = SimpleBooleanProperty(false)
    var contForeImg: Boolean by contForeImgProperty

    val fontProperty = SimpleObjectProperty<Font>(Font.getDefault())
    var font: Font by fontProperty

    val bgImageProperty = SimpleObjectProperty<Image>()
    var bgImage: Image? by bgImageProperty

    val fgImageProperty = SimpleObjectProperty<Image>()
    var fgImage: Image? by fgImageProperty

    /**
     * Starts from the default x, y, width and height with no rotation applied; after that only
     * `updateBounds` replaces it.
     */
    @NoAutoObserve
    val bounds = SimpleObjectProperty<Bounds>(BoundingBox(x, y, width, height))

    /**
     * With the defaults this reads "FADER: new Widget (50.0 | 50.0)", the enum name followed by
     * the rotated box's minX and minY.
     */
    @NoAutoObserve
    val listTextProperty: javafx.beans.value.ObservableValue<String>

    /**
     * Every geometry input recomputes `bounds`, so any change to one of them also updates
     * `listTextProperty`.
     */
    init {
        xProperty.onChange { updateBounds() }
        yProperty.onChange { updateBounds() }
        widthProperty.onChange { updateBounds() }
        heightProperty.onChange { updateBounds() }
        rotationProperty.onChange { updateBounds() }
        listTextProperty = Bindings.concat(typeProperty, ": ", textProperty, " (", bounds.objectBinding { it?.minX }, " | ", bounds.objectBinding { it?.minY }, ")")
    }

    /**
     * Values are appended grouped by kind, all flagged floats first, then strings, then ints, so a
     * float from a later entry still comes before a string from an earlier one; each value is
     * preceded by a space, even when the name is not shown.
     */
    fun getTextToDisplay(): String {
        var temp = if (displayName) text else ""
        oscData.filter { it.floatIsDisplay }.forEach { temp += " ${it.floatVal}" }
        oscData.filter { it.stringIsDisplay }.forEach { temp += " ${it.stringVal}" }
        oscData.filter { it.intIsDisplay }.forEach { temp += " ${it.intVal}" }
        return temp
    }

    override fun toString(): String = listTextProperty.value

    /**
     * Each event from `allObs` is passed on tagged with this widget as its source, so an undo
     * handler can tell which widget changed.
     */
    override fun subscribeActual(observer: Observer<in UndoEvent<WidgetData>>?) {
        allObs.subscribe {
            observer?.onNext(UndoEvent(this, it))
        }
    }

    var preTransformBounds: Bounds? = null


    /**
     * A null argument or an unchanged minX does nothing; otherwise the target box keeps the
     * current minY, width and height of `bounds`, and only the left edge moves.
     */
    fun setXFromBound(xBound: Double?) {
        xBound?.let { nXBound ->
            if (nXBound == bounds.get().minX) return
            val yBound = bounds.get().minY
            val nWidthBound = bounds.get().width
            val nHeightBound = bounds.get().height
            val newTransBounds = javafx.geometry.BoundingBox(nXBound, yBound, nWidthBound, nHeightBound)
            updateAttributesFromBounds(newTransBounds)
        }
    }

    /**
     * Same scheme as `setXFromBound`, applied to minY; the width and height setters below follow
     * it as well.
     */
    fun setYFromBound(yBound: Double?) {
        yBound?.let { nYBound ->
            if (nYBound == bounds.get().minY) return
            val xBound = bounds.get().minX
            val nWidthBound = bounds.get().width
            val nHeightBound = bounds.get().height
            val newTransBounds = javafx.geometry.BoundingBox(xBound, nYBound, nWidthBound, nHeightBound)
            updateAttributesFromBounds(newTransBounds)
        }
    }

    fun setWidthFromBound(widthBound: Double?) {
        widthBound?.let { nWidthBound ->
            if (nWidthBound == bounds.get().width) return
            val xBound = bounds.get().minX
            val yBound = bounds.get().minY
            val nHeightBound = bounds.get().height
            val newTransBounds = javafx.geometry.BoundingBox(xBound, yBound, nWidthBound, nHeightBound)

            updateAttributesFromBounds(newTransBounds)
        }
    }

    fun setHeightFromBound(heightBound: Double?) {

        heightBound?.let { nHeightBound ->
            if (nHeightBound == bounds.get().height) return
            val xBound = bounds.get().minX
            val yBound = bounds.get().minY
            val nWidthBound = bounds.get().width
            val newTransBounds = javafx.geometry.BoundingBox(xBound, yBound, nWidthBound, nHeightBound)

            updateAttributesFromBounds(newTransBounds)
        }
    }


    // Recovers the unrotated position and size whose rotated bounding box matches newBx.
    fun updateAttributesFromBounds(newBx: Bounds) {

        // Skipping an identical box means no solve runs and no property change fires.
        if (newBx == bounds.value) return

        // Converts degrees to radians, e.g. 90 becomes π/2.
        val r = ((rotation/360) * 2 * Math.PI)

        // Each row gives one edge of the rotated box (minX, minY, maxX, maxY in that order) as a
        // linear mix of four unknown edge coordinates of the unrotated box, rotated about its
        // centre by r.
        val matrix = SimpleMatrix(arrayOf(
                doubleArrayOf(0.5 * Math.cos(r) + 0.5,    0.5 - 0.5 * Math.cos(r),    -0.5 * Math.sin(r),     0.5 * Math.sin(r)),
                doubleArrayOf(0.5 * Math.sin(r),          -0.5 * Math.sin(r),         0.5 * Math.cos(r) + 0.5,0.5 - 0.5 * Math.cos(r)),
                doubleArrayOf(0.5 - 0.5 * Math.cos(r),    0.5 * Math.cos(r) + 0.5,    0.5 * Math.sin(r),      -0.5 * Math.sin(r)),
                doubleArrayOf(-0.5 * Math.sin(r),         0.5 * Math.sin(r),          0.5 - 0.5 * Math.cos(r),0.5 * Math.cos(r) + 0.5)))

        val vector = mutableListOf(
                doubleArrayOf(newBx.minX),
                doubleArrayOf(newBx.minY),
                doubleArrayOf(newBx.maxX),
                doubleArrayOf(newBx.maxY)
        )

        try {
            // Solves matrix · result = vector; result holds two x edges in rows 0 and 1 and two y
            // edges in rows 2 and 3.
            val result = matrix.solve(SimpleMatrix(vector.toTypedArray()))

            // While paused, the x, y, width and height listeners skip `updateBounds`, so `bounds`
            // is not rebuilt from half-assigned values; it is recomputed once at the end.
            pauseUpdating = true
            buffer = Integer.MAX_VALUE
            // The solve does not fix which edge of each pair is smaller, hence min and abs. At
            // rotation 0 the matrix is a permutation, result is [minX, maxX, minY, maxY], and x,
            // y, width and height equal the target box directly.
            val xTmp1 = result[0,0]
            val xTmp2 = result[1,0]
            x = Math.min(xTmp1, xTmp2)
            val yTmp1 = result[3,0]
            val yTmp2 = result[2,0]
            y = Math.min(yTmp1, yTmp2)
            width = Math.abs(xTmp2 - xTmp1)
            height = Math.abs(yTmp1 - yTmp2)
            buffer = 0
            pauseUpdating = false
            updateBounds()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Rotates a w×h box at the origin about its own centre, then shifts it by x and y. Example:
     * 50×50 at 45° rotates to about 70.71 wide with minX about −10.36, so at x = 50 the stored
     * minX is about 39.64.
     */
    private fun updateBounds() {
        if (pauseUpdating) return
        val nonTxBounds = BoundingBox(0.0, 0.0, width, height)
        val txBounds = affine.transform(nonTxBounds)
        val mvBounds = BoundingBox(x + txBounds.minX, y + txBounds.minY, txBounds.width, txBounds.height)

        // Two boxes that each contain the other are equal, so `bounds` is replaced, and fires a
        // change, only when the box actually differs.
        if (!bounds.value.contains(mvBounds) || !mvBounds.contains(bounds.value))
            bounds.value = mvBounds
    }

    private var pauseUpdating = false

    /**
     * Builds a new transform on each read from the current rotation in degrees, with the pivot at
     * the widget's centre in local coordinates.
     */
    val affine: Affine
        get() {
            val tr = Affine()
            tr.appendRotation(rotation, width / 2, height / 2)
            return tr
        }

    enum class TYPE(val value: String) {
        FADER("fader"),
        PAD("pad"),
        KNOB("knob"),
        GRAPH("graph"),
        RMEEQ("rmeeq"),
        TOGGLEBUTTON("togglebutton"),
        XYPAD("xypad");

        companion object {
            /**
             * Unknown strings fall back to PAD rather than failing.
             */
            fun byString(value: String) = values().find { it.value == value } ?: PAD
        }
    }


    companion object {
        const val VERSION = 2.0

        val Converter = object: StringConverter<TYPE>() {
            override fun toString(type: TYPE?): String {
                // The bundle is looked up on every call using the current default locale;
                // TOGGLEBUTTON uses the key "widget.type.button", not one named after the enum.
                val bundle = ResourceBundle.getBundle("Messages", Locale.getDefault())
                return if (type == null) "" else
                    bundle.getString(when (type) {
                        WidgetData.TYPE.FADER -> "widget.type.fader"
                        WidgetData.TYPE.PAD -> "widget.type.pad"
                        WidgetData.TYPE.KNOB -> "widget.type.knob"
                        WidgetData.TYPE.GRAPH -> "widget.type.graph"
                        WidgetData.TYPE.RMEEQ -> "widget.type.rmeeq"
                        WidgetData.TYPE.TOGGLEBUTTON -> "widget.type.button"
                        WidgetData.TYPE.XYPAD -> "widget.type.xypad"
                    })
            }

            override fun fromString(string: String?): TYPE {
                return TYPE.FADER
            }
        }
    }
}
