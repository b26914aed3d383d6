package app.oscar.editor.database.models

import app.oscar.editor.database.annotations.NoAutoObserve
import app.oscar.editor.database.legacy.OscArgument
import app.oscar.editor.database.undo.ObservableModel
import app.oscar.editor.database.undo.UndoEvent
import io.reactivex.Observer
import java.util.Locale
import java.util.ResourceBundle
import javafx.beans.binding.Bindings
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleFloatProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import javafx.beans.value.ObservableValue
import javafx.util.StringConverter
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import org.simpleframework.xml.Root
import tornadofx.getValue
import tornadofx.setValue

/**
 * OscData holds one OSC address with three typed channels (int, float and string), each with a
 * current value, a default, a range, listening and display flags, and the axis that drives it; the
 * int and float channels also have a scaling curve. Pointer positions arrive through
 * updateByValues and are mapped into each channel's range. Incoming OSC arguments arrive through
 * processOscArgument, and values maps the current state back to an x/y pair.
 */
@Root
class OscData : ObservableModel<UndoEvent<OscData>>() {
    val addressProperty = SimpleStringProperty("/address")
    var address: String by addressProperty

    /**
     * The current int value can only be written inside the class: by the intDef listener, by
     * updateByValues and by processOscArgument.
     */
    @NoAutoObserve
    val intValProperty = SimpleIntegerProperty(4)
    var intVal by intValProperty
        private set

    val intDefProperty = SimpleIntegerProperty(0)
    var intDef by intDefProperty

    val intMaxProperty = SimpleIntegerProperty(10)
    var intMax by intMaxProperty

    val intMinProperty = SimpleIntegerProperty(0)
    var intMin by intMinProperty

    val intIsListeningProperty = SimpleBooleanProperty(false)
    var intIsListening by intIsListeningProperty

    val intIsDisplayProperty = SimpleBooleanProperty(false)
    var intIsDisplay by intIsDisplayProperty

    val intActiveAxisProperty = SimpleObjectProperty(AXIS.NONE)
    var intActiveAxis: AXIS by intActiveAxisProperty

    val intScalingProperty = SimpleObjectProperty(SCALING.LINEAR)
    var intScaling: SCALING by intScalingProperty

    @NoAutoObserve
    val floatValProperty = SimpleFloatProperty(0f)
    var floatVal by floatValProperty
        private set

    val floatDefProperty = SimpleFloatProperty(0f)
    var floatDef by floatDefProperty

    val floatMaxProperty = SimpleFloatProperty(1f)
    var floatMax by floatMaxProperty

    val floatMinProperty = SimpleFloatProperty(0f)
    var floatMin by floatMinProperty

    val floatIsListeningProperty = SimpleBooleanProperty(true)
    var floatIsListening by floatIsListeningProperty

    val floatIsDisplayProperty = SimpleBooleanProperty(false)
    var floatIsDisplay by floatIsDisplayProperty

    val floatActiveAxisProperty = SimpleObjectProperty(AXIS.X)
    var floatActiveAxis: AXIS by floatActiveAxisProperty

    val floatScalingProperty = SimpleObjectProperty(SCALING.LINEAR)
    var floatScaling: SCALING by floatScalingProperty

    @NoAutoObserve
    val stringValProperty = SimpleStringProperty("On")
    var stringVal: String by stringValProperty
        private set

    val stringDefProperty = SimpleStringProperty("On")
    var stringDef: String by stringDefProperty

    val stringMaxProperty = SimpleStringProperty("")
    var stringMax: String by stringMaxProperty

    val stringMinProperty = SimpleStringProperty("")
    var stringMin: String by stringMinProperty

    val stringIsListeningProperty = SimpleBooleanProperty(false)
    var stringIsListening by stringIsListeningProperty

    val stringIsDisplayProperty = SimpleBooleanProperty(false)
    var stringIsDisplay by stringIsDisplayProperty

    val stringActiveAxisProperty = SimpleObjectProperty(AXIS.NONE)
    var stringActiveAxis: AXIS by stringActiveAxisProperty

    val args = mutableListOf<OscArgument>()

    /**
     * The binding depends on addressProperty alone, so the list text changes whenever the address
     * changes.
     */
    @NoAutoObserve
    val listTextProperty: ObservableValue<String> = Bindings.concat(addressProperty)

    /**
     * Writing a default copies it into the matching current value, so setting intDef to 5 also
     * sets intVal to 5. The listeners fire only on a change, so the starting defaults are not
     * copied: intVal starts at 4 while intDef is 0.
     */
    init {
        floatDefProperty.addListener { _, _, newValue ->
            floatVal = newValue.toFloat()
        }

        intDefProperty.addListener { _, _, newValue ->
            intVal = newValue.toInt()
        }

        stringDefProperty.addListener { _, _, newValue ->
            stringVal = newValue
        }
    }

    /**
     * A new instance returns true, because the float channel listens by default.
     */
    val isListening 
        get() = intIsListening 
                || floatIsListening 
                || stringIsListening
    
    /**
     * Each change batch from allObs is wrapped in an UndoEvent that carries this instance. With a
     * null observer the subscription is still made, but the batches go nowhere.
     */
    override fun subscribeActual(observer: Observer<in UndoEvent<OscData>>?) {
        allObs.subscribe { changes -> observer?.onNext(UndoEvent(this, changes)) }
    }

    /**
     * A channel on axis NONE keeps its current value. X or Y chooses which coordinate is mapped
     * into that channel's range. For example, with a LINEAR float channel on 0..1 and axis X, an
     * xValue of 0.3 gives a floatVal of 0.3.
     */
    fun updateByValues(xValue: Float, yValue: Float) {
        floatVal = when (floatActiveAxis) {
            AXIS.NONE -> floatVal
            AXIS.X -> convertFloat(xValue)
            AXIS.Y -> convertFloat(yValue)
        }

        stringVal = when (stringActiveAxis) {
            AXIS.NONE -> stringVal
            AXIS.X -> convertString(xValue)
            AXIS.Y -> convertString(yValue)
        }

        intVal = when (intActiveAxis) {
            AXIS.NONE -> intVal
            AXIS.X -> convertInt(xValue)
            AXIS.Y -> convertInt(yValue)
        }
    }

    /**
     * type is an OSC type tag. A channel takes the value when it is listening and either the tag
     * or the runtime type matches. The safe cast then stores it only if it really is a Float,
     * String or Int, so a Double passed with tag 'd' passes the check but is not stored.
     */
    fun processOscArgument(value: Any, type: Char? = null) {
        if (floatIsListening
        && (listOf('f', 'd').contains(type) || value is Float)){
            (value as? Float)?.let {
                // The value is clamped into [floatMin, floatMax]; with a range of 0..1, an
                // incoming 1.7 is stored as 1.0.
                floatVal = min(max(floatMin, it), floatMax)
            }
        }

        if (stringIsListening
            && (listOf('s', 'S', 'c').contains(type) || value is String)){
            (value as? String)?.let {
                // Strings are stored as they arrive, with no check against stringMin or stringMax.
                stringVal = it
            }
        }

        if (intIsListening
            && (listOf('i').contains(type) || value is Int)){
            (value as? Int)?.let {
                // The value is clamped the same way; with a range of 0..10, an incoming -3 is
                // stored as 0.
                intVal = min(max(intMin, it), intMax)
            }
        }
    }

    /**
     * For each axis, this averages the normalized positions of every listening channel. Both lists
     * get the same entries, so the x and y halves are equal. With no channel listening the sums
     * are empty and the max(size, 1) divisor gives 0 to 0. Example: a float of 0.5 on 0..1
     * (LINEAR) and an int of 10 on 0..10 give (0.5 + 1) / 2 = 0.75.
     */
    val values get (): Pair<Float, Float> {
        val xVals = mutableListOf<Float>()
        val yVals = mutableListOf<Float>()

        if (floatIsListening) {
            xVals += convertReverse(floatVal)
            yVals += convertReverse(floatVal)
        }

        if (stringIsListening) {
            xVals += convertReverse(stringVal)
            yVals += convertReverse(stringVal)
        }

        if (intIsListening) {
            xVals += convertReverse(intVal)
            yVals += convertReverse(intVal)
        }

        return xVals.sum()/ max(xVals.size, 1) to yVals.sum() / max(yVals.size, 1)
    }

    /**
     * This inverts convertFloat by normalizing into the float range and then taking the s-th root.
     * With SOFT (s = 2) on 0..1, 0.25 maps back to 0.5.
     */
    private fun convertReverse(value: Float, scaling: SCALING = floatScaling): Float {
        val s = when (scaling) {
            SCALING.SOFTEST -> 4f
            SCALING.SOFTER -> 3f
            SCALING.SOFT -> 2f
            SCALING.LINEAR -> 1f
            SCALING.HARD -> 0.5f
            SCALING.HARDER -> 0.33f
            SCALING.HARDEST -> 0.25f
        }

        return ((value - floatMin)/(floatMax - floatMin)).pow(1/s)
    }

    /**
     * stringMax is tested first, so when both bounds are equal a match returns 1. Any string that
     * matches neither bound sits at the midpoint, 0.5.
     */
    private fun convertReverse(value: String): Float {
        return when (value) {
            stringMax -> 1f
            stringMin -> 0f
            else -> 0.5f
        }
    }

    /**
     * The subtraction is done in integers and the division in floats, so 5 on 0..10 with LINEAR
     * gives 0.5 rather than a truncated 0.
     */
    private fun convertReverse(value: Int, scaling: SCALING = intScaling): Float {
        val s = when (scaling) {
            SCALING.SOFTEST -> 4f
            SCALING.SOFTER -> 3f
            SCALING.SOFT -> 2f
            SCALING.LINEAR -> 1f
            SCALING.HARD -> 0.5f
            SCALING.HARDER -> 0.33f
            SCALING.HARDEST -> 0.25f
        }

        return ((value - intMin).toFloat()/(intMax - intMin)).pow(1/s)
    }

    /**
     * The input is raised to the power s and then scaled into the float range. On 0..1, SOFTEST (s
     * = 4) turns 0.5 into 0.0625, and HARDEST (s = 0.25) turns it into about 0.84.
     */
    private fun convertFloat(value: Float, scaling: SCALING = floatScaling): Float {
        val s = when (scaling) {
            SCALING.SOFTEST -> 4f
            SCALING.SOFTER -> 3f
            SCALING.SOFT -> 2f
            SCALING.LINEAR -> 1f
            SCALING.HARD -> 0.5f
            SCALING.HARDER -> 0.33f
            SCALING.HARDEST -> 0.25f
        }

        return floatMin + (floatMax - floatMin) * value.pow(s)
    }

    /**
     * The scaled result is rounded to the nearest integer: LINEAR on 0..10 with an input of 0.26
     * gives 2.6, which rounds to 3.
     */
    private fun convertInt(value: Float, scaling: SCALING = intScaling): Int {
        val s = when (scaling) {
            SCALING.SOFTEST -> 4f
            SCALING.SOFTER -> 3f
            SCALING.SOFT -> 2f
            SCALING.LINEAR -> 1f
            SCALING.HARD -> 0.5f
            SCALING.HARDER -> 0.33f
            SCALING.HARDEST -> 0.25f
        }

        return (intMin + (intMax - intMin) * value.pow(s)).roundToInt()
    }

    /**
     * Only an exact 1 or 0 selects a bound. Any position strictly between them produces stringDef.
     */
    private fun convertString(value: Float): String {
        return when (value) {
            1f -> stringMax
            0f -> stringMin
            else -> stringDef
        }
    }

    /**
     * value is the numeric code that byInt looks up; a code that matches no entry falls back to
     * NONE.
     */
    enum class AXIS(val value: Int){
        NONE(0),
        X(1),
        Y(2);

        companion object {
            fun byInt(value: Int) = values().firstOrNull { it.value == value }?:NONE
        }
    }

    /**
     * The codes run from 0 (SOFTEST) to 6 (HARDEST); byInt returns LINEAR for any code outside
     * that set.
     */
    enum class SCALING(val value: Int){
        SOFTEST(0),
        SOFTER(1),
        SOFT(2),
        LINEAR(3),
        HARD(4),
        HARDER(5),
        HARDEST(6);

        companion object {
            fun byInt(value: Int) = values().firstOrNull { it.value == value }?: LINEAR
        }
    }

    companion object {
        const val VERSION = 2.0
        const val NAME = "OscData"

        /**
         * Maps each scaling to its label in the Messages bundle for the default locale. A null
         * type uses the LINEAR label. The bundle is looked up again on every call.
         */
        val ScalingConverter = object : StringConverter<SCALING>() {
            override fun toString(type: SCALING?): String {
                val rb = ResourceBundle.getBundle("Messages", Locale.getDefault())
                return rb.getString(
                    when(type) {
                        SCALING.SOFTEST -> "widget.scaling.0"
                        SCALING.SOFTER -> "widget.scaling.1"
                        SCALING.SOFT -> "widget.scaling.2"
                        SCALING.LINEAR -> "widget.scaling.3"
                        SCALING.HARD -> "widget.scaling.4"
                        SCALING.HARDER -> "widget.scaling.5"
                        SCALING.HARDEST -> "widget.scaling.6"
                        else -> "widget.scaling.3"
                    }
                )
            }

            override fun fromString(string: String): SCALING {
                return SCALING.SOFT
            }
        }
    }
}
