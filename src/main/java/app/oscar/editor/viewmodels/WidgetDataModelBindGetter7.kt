/*
 * Each call returns the JavaFX Property that the member reference reads from the model's current
 * item, or null while the item is null.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.WidgetData
import javafx.beans.property.Property
import kotlin.reflect.KProperty1
import tornadofx.ItemViewModel

private class WidgetDataModelBindGetter7(private val model: ItemViewModel<WidgetData>, private val property: KProperty1<WidgetData, Any?>) : Function0<Property<*>?> {
        /**
         * A non-null value that is not a Property makes this cast throw ClassCastException.
         */
        override fun invoke(): Property<*>? = (model.item?.let { property.get(it) }) as Property<*>?
    }
