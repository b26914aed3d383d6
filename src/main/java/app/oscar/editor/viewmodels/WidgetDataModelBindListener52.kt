/*
 * Copies each new value from the observed value into the facade property while that facade is
 * unbound.
 */
package app.oscar.editor.viewmodels

import javafx.beans.property.Property
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue

private class WidgetDataModelBindListener52(private val facade: Property<Any?>) : ChangeListener<Any?> {
        override fun changed(observable: ObservableValue<out Any?>, oldValue: Any?, nv: Any?) {
            // Setting a bound JavaFX property throws an exception, so the write is skipped while
            // it is bound.
            if (!facade.isBound) facade.value = nv
        }
    }
