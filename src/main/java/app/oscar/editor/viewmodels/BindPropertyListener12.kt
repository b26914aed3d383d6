/*
 * Forwards each change, null included, from an observed value into the facade property.
 */
package app.oscar.editor.viewmodels

import javafx.beans.property.Property
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue

class BindPropertyListener12<T>(private val facade: Property<T>): ChangeListener<T?> {
  override fun changed(observable: ObservableValue<out T?>?, oldValue: T?, newValue: T?) {
    // Setting a bound JavaFX property throws, so changes are dropped while the facade is bound.
    if (! facade.isBound) facade.value = newValue
  }
}
