package app.oscar.editor.viewmodels

import javafx.beans.property.Property
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue

// Copies each new value into the facade unless the facade is bound.
class PropertyFacadeListener16<T>(
    private val facade: Property<T?>,
) : ChangeListener<T?> {
    override fun changed(observable: ObservableValue<out T?>, oldValue: T?, newValue: T?) {
        // Setting a bound JavaFX property throws, so a bound facade keeps following its binding
        // instead.
        if (!facade.isBound) facade.value = newValue
    }
}
