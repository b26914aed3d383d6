package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscData
import javafx.beans.property.Property
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import tornadofx.ItemViewModel

// Binds each OscData value to an autocommitting facade property.
class OscDataModel : ItemViewModel<OscData>() {

    /**
     * Passing true turns on autocommit, so each edit is written to the current OscData item at
     * once, without a separate commit() step.
     */
    val address: SimpleStringProperty = bind(OscData::address, true)

    /**
     * The cast is unchecked. It changes only the compile-time type, so the same bound property
     * object is exposed as Property<Int>.
     */
    val intDef: Property<Int> = bind(OscData::intDef, true) as Property<Int>
    val intMax: Property<Int> = bind(OscData::intMax, true) as Property<Int>
    val intMin: Property<Int> = bind(OscData::intMin, true) as Property<Int>
    val intIsListening: SimpleBooleanProperty = bind(OscData::intIsListening, true)
    val intIsDisplay: SimpleBooleanProperty = bind(OscData::intIsDisplay, true)
    val intActiveAxis: SimpleObjectProperty<OscData.AXIS> = bind(OscData::intActiveAxis, true)
    val intScaling: SimpleObjectProperty<OscData.SCALING> = bind(OscData::intScaling, true)

    /**
     * This is the same unchecked cast as the Int fields, applied to Float.
     */
    val floatDef: Property<Float> = bind(OscData::floatDef, true) as Property<Float>
    val floatMax: Property<Float> = bind(OscData::floatMax, true) as Property<Float>
    val floatMin: Property<Float> = bind(OscData::floatMin, true) as Property<Float>
    val floatIsListening: SimpleBooleanProperty = bind(OscData::floatIsListening, true)
    val floatIsDisplay: SimpleBooleanProperty = bind(OscData::floatIsDisplay, true)
    val floatActiveAxis: SimpleObjectProperty<OscData.AXIS> = bind(OscData::floatActiveAxis, true)
    val floatScaling: SimpleObjectProperty<OscData.SCALING> = bind(OscData::floatScaling, true)

    val stringDef: SimpleStringProperty = bind(OscData::stringDef, true)
    val stringMax: SimpleStringProperty = bind(OscData::stringMax, true)
    val stringMin: SimpleStringProperty = bind(OscData::stringMin, true)
    val stringIsListening: SimpleBooleanProperty = bind(OscData::stringIsListening, true)
    val stringIsDisplay: SimpleBooleanProperty = bind(OscData::stringIsDisplay, true)
    val stringActiveAxis: SimpleObjectProperty<OscData.AXIS> = bind(OscData::stringActiveAxis, true)
}
