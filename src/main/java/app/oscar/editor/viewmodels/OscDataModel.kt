package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscData
import javafx.beans.property.Property
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import tornadofx.ItemViewModel

// Holds the observable properties for the address and for the int, float and string value sets
// (default, max, min, listening, display, active axis and scaling).
class OscDataModel(osc: OscData? = null) : ItemViewModel<OscData>(osc){
    /**
     * Unlike the fields below, address comes from a plain value on OscData wrapped with
     * toProperty(), not from one of OscData's own properties.
     */
    val address: SimpleStringProperty = bind { item?.address?.toProperty() }

    /**
     * Each bind lambda runs again whenever item changes. With a null item, the default, it yields
     * null. Edits stay buffered here until commit writes them into the bound OscData property.
     */
    val intDef = bind { item?.intDefaultProperty}
    val intMax = bind { item?.intMaxProperty }
    val intMin = bind { item?.intMinProperty}
    val intIsListening = bind { item?.intIsListeningProperty }
    val intIsDisplay = bind  { item?.intIsDisplayProperty }
    val intActiveAxis = bind { item?.intActiveAxisProperty }
    val intScaling = bind { item?.intScalingProperty }

    val floatDef = bind { item?.floatDefaultProperty }
    val floatMax = bind { item?.floatMaxProperty }
    val floatMin = bind { item?.floatMinProperty }
    val floatIsListening = bind { item?.floatIsListeningProperty}
    val floatIsDisplay = bind { item?.floatIsDisplayProperty }
    val floatActiveAxis = bind { item?.floatActiveAxisProperty }
    val floatScaling = bind { item?.floatScalingProperty }

    val stringDef = bind { item?.stringDefaultProperty }
    val stringMax = bind { item?.stringMaxProperty }
    val stringMin = bind { item?.stringMinProperty }
    val stringIsListening = bind { item?.stringIsListeningProperty}
    val stringIsDisplay = bind { item?.stringIsDisplayProperty}
    val stringActiveAxis = bind { item?.stringActiveAxisProperty }

}
