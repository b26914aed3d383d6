package app.oscar.editor.viewmodels

import javafx.beans.property.Property
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KProperty1
import tornadofx.ItemViewModel

class OscDataModelBindItemProperty7(
    private val model: ItemViewModel<*>,
    private val property: KProperty1<Any, *>
) : Function0<Property<Any>?>, Lambda<Property<Any>?>(0) {

    /**
     * Reads the property from the model's item at call time; a non-Property value makes the cast
     * throw.
     */
    override fun invoke(): Property<Any>? {
        val item = model.item
        // Property of the current item, or null when no item is set
        return item?.let { property.get(it) } as Property<Any>?
    }

}
