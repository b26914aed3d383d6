/*
 * Reads a WidgetData list from the view model's current item through a property reference and
 * wraps it in an object property.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.WidgetData
import javafx.beans.property.SimpleObjectProperty
import javafx.collections.ObservableList
import kotlin.reflect.KProperty1
import tornadofx.ItemViewModel
import tornadofx.toProperty

class BindFieldValueProvider(
  private val model: ItemViewModel<*>,
  private val property: KProperty1<Any, ObservableList<WidgetData>>
) : () -> SimpleObjectProperty<ObservableList<WidgetData>>? {
  /**
   * Yields null while the model has no item; otherwise the list read from the item is wrapped via
   * toProperty.
   */
  override fun invoke(): SimpleObjectProperty<ObservableList<WidgetData>>? =
    model.item?.let {
      property.get(it).toProperty()
    }
}
