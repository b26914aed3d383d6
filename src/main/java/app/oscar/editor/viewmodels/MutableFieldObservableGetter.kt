/*
 * Supplies on demand an ObjectProperty wrapping a nullable Boolean field of the model's current
 * item.
 */
package app.oscar.editor.viewmodels

import tornadofx.ItemViewModel
import tornadofx.observable
import javafx.beans.property.ObjectProperty
import kotlin.reflect.KMutableProperty1

class MutableFieldObservableGetter(
    private val model: ItemViewModel<*>,
    private val property: KMutableProperty1<Any, Boolean?>,
) : Function0<ObjectProperty<Boolean?>?> {
    /**
     * Returns null while the model has no item.
     */
    override fun invoke(): ObjectProperty<Boolean?>? = model.item?.observable(property)
}
