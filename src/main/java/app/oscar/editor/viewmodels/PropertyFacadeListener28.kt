package app.oscar.editor.viewmodels

import javafx.beans.property.Property
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue

/**
 * This class is a [ChangeListener] that writes the new value of the change to the [property] only if it is not bound.
 */
class PropertyFacadeListener28<T>(private val property: Property<Any?>) : ChangeListener<Any?> {
    override fun changed(observable: ObservableValue<out Any?>, oldValue: Any?, newValue: Any?) {
        // A bound JavaFX property throws when set, so while bound this change is dropped.
        if (!property.isBound)
            property.value = newValue
    }
}
