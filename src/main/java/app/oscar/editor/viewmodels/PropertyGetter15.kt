/*
 * Fetches a Property from the model's current item through a reflective reference.
 */
package app.oscar.editor.viewmodels

import javafx.beans.property.Property
import tornadofx.ItemViewModel
import kotlin.reflect.KProperty1

class PropertyGetter15<T>(
    private val model: ItemViewModel<*>,
    private val property: KProperty1<Any, *>,
) : Function0<Property<T>?> {
    /**
     * Returns null without an item; T is erased, so only Property itself is checked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Property<T>? = model.item?.let { property.get(it) as Property<T> }
}
