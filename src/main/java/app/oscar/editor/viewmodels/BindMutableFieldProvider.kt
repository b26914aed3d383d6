/*
 * Exposes the OscLayoutData list field of the view model's current item as an ObjectProperty
 * through the tornadofx observable helper.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayoutData
import javafx.beans.property.ObjectProperty
import javafx.collections.ObservableList
import kotlin.reflect.KMutableProperty1
import tornadofx.ItemViewModel
import tornadofx.observable

class BindMutableFieldProvider(
  private val model: ItemViewModel<*>,
  private val property: KMutableProperty1<Any, ObservableList<OscLayoutData>>
) : () -> ObjectProperty<ObservableList<OscLayoutData>>? {
  /**
   * Yields null while the model has no item; otherwise the helper is given the item and the
   * mutable reference.
   */
  override fun invoke(): ObjectProperty<ObservableList<OscLayoutData>>? =
    model.item?.let {
      it.observable(property)
    }
}
