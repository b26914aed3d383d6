/*
 * Returns the Property the reference reads from the view model's current item, or null while no
 * item is set.
 */
package app.oscar.editor.viewmodels

import javafx.beans.property.Property
import kotlin.reflect.KProperty1
import tornadofx.ItemViewModel

class BindPropertyProvider3<T>(
  private val model: ItemViewModel<*>,
  private val property: KProperty1<Any, Property<T>>
) : () -> Property<T>? {
  override fun invoke(): Property<T>? =
    model.item?.let {
      property.get(it)
    }
}
