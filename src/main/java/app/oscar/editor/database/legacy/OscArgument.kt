/*
 * Holds one legacy OSC argument as observable JavaFX properties. TornadoFX pairs each property
 * with a delegated Kotlin var, so readers such as OscArgumentConverter set plain values while
 * views can bind to the properties.
 */
package app.oscar.editor.database.legacy

import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty
import org.simpleframework.xml.Root
import tornadofx.getValue
import tornadofx.setValue

@Root
class OscArgument {
    enum class TYPE {Integer, Float, String}

    val typeProperty = SimpleObjectProperty<TYPE>(TYPE.Integer)
    var type by typeProperty

    /**
     * ref, def, max and min are typed Any so they can hold an Int, Float or String that matches
     * type, and all four default to Int values.
     */
    val refProperty = SimpleObjectProperty<Any>(0)
    var ref by refProperty

    val defProperty = SimpleObjectProperty<Any>(4)
    var def by defProperty

    val maxProperty = SimpleObjectProperty<Any>(10)
    var max by maxProperty

    val minProperty = SimpleObjectProperty<Any>(0)
    var min by minProperty

    val isListeningProperty = SimpleBooleanProperty(true)
    var isListening by isListeningProperty

    val isDisplayProperty = SimpleBooleanProperty(false)
    var isDisplay by isDisplayProperty

    val xActiveProperty = SimpleBooleanProperty(true)
    var xActive by xActiveProperty

    /**
     * Scaling defaults to 3, the same value the converter falls back to when an axis has no entry.
     */
    val xScalingProperty = SimpleIntegerProperty(3)
    var xScaling by xScalingProperty

    val yActiveProperty = SimpleBooleanProperty(false)
    var yActive by yActiveProperty

    val yScalingProperty = SimpleIntegerProperty(3)
    var yScaling by yScalingProperty
}
