package app.oscar.editor.viewmodels

import javafx.beans.property.Property
import kotlin.reflect.KProperty1
import tornadofx.ItemViewModel

/**
 * This class is a function that looks up the [Property] selected by [property] on the current item of [model].
 * Returns null while the model has no item.
 */
class PropertyItemLookup27(private val model: ItemViewModel<*>, private val property: KProperty1<Any, *>) : () -> Property<*>? {
    /**
     * Read on every call, so it tracks the current item; the cast throws unless the field holds a
     * Property.
     */
    override fun invoke() = model.item?.run { property.get(this) as Property<*> }
}
