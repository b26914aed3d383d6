/*
 * Gives the editor views one fixed set of JavaFX properties that follow whichever OscData is the
 * model's current item. ItemViewModel re-points each bound property when that item changes, so
 * views can bind to these fields once and keep working as the selection changes. With autocommit,
 * an edit is pushed to the item's own property straight away rather than waiting for an explicit
 * commit().
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscData
import javafx.beans.property.Property
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import tornadofx.ItemViewModel

// Holds the observable properties for the address and for the int, float and string value sets
// (default, max, min, listening, display, active axis and scaling). Each is bound to OscData's own
// property and autocommits, so every edit is written to the current OscData item at once.
@Suppress("UNCHECKED_CAST")
class OscDataModel : ItemViewModel<OscData>() {
    /**
     * The property type is written out, and bind returns it directly, so no cast is needed here.
     */
    val address: SimpleStringProperty = bind(OscData::addressProperty, autocommit = true)

    val intDef = bind(OscData::intDefProperty, autocommit = true) as Property<Int>
    val intMax = bind(OscData::intMaxProperty, autocommit = true) as Property<Int>
    val intMin = bind(OscData::intMinProperty, autocommit = true) as Property<Int>
    val intIsListening: SimpleBooleanProperty = bind(OscData::intIsListeningProperty, autocommit = true)
    val intIsDisplay: SimpleBooleanProperty = bind(OscData::intIsDisplayProperty, autocommit = true)
    val intActiveAxis: SimpleObjectProperty<OscData.AXIS> = bind(OscData::intActiveAxisProperty, autocommit = true)
    val intScaling: SimpleObjectProperty<OscData.SCALING> = bind(OscData::intScalingProperty, autocommit = true)

    /**
     * The float bounds follow the same unchecked-cast pattern as the int set, typed as
     * Property<Float>.
     */
    val floatDef = bind(OscData::floatDefProperty, autocommit = true) as Property<Float>
    val floatMax = bind(OscData::floatMaxProperty, autocommit = true) as Property<Float>
    val floatMin = bind(OscData::floatMinProperty, autocommit = true) as Property<Float>
    val floatIsListening: SimpleBooleanProperty = bind(OscData::floatIsListeningProperty, autocommit = true)
    val floatIsDisplay: SimpleBooleanProperty = bind(OscData::floatIsDisplayProperty, autocommit = true)
    val floatActiveAxis: SimpleObjectProperty<OscData.AXIS> = bind(OscData::floatActiveAxisProperty, autocommit = true)
    val floatScaling: SimpleObjectProperty<OscData.SCALING> = bind(OscData::floatScalingProperty, autocommit = true)

    /**
     * The string values bind straight to string properties, so this set needs no cast.
     */
    val stringDef: SimpleStringProperty = bind(OscData::stringDefProperty, autocommit = true)
    val stringMax: SimpleStringProperty = bind(OscData::stringMaxProperty, autocommit = true)
    val stringMin: SimpleStringProperty = bind(OscData::stringMinProperty, autocommit = true)
    val stringIsListening: SimpleBooleanProperty = bind(OscData::stringIsListeningProperty, autocommit = true)
    val stringIsDisplay: SimpleBooleanProperty = bind(OscData::stringIsDisplayProperty, autocommit = true)
    val stringActiveAxis: SimpleObjectProperty<OscData.AXIS> = bind(OscData::stringActiveAxisProperty, autocommit = true)
}
