/*
 * Copies each new value from the observed property into the held facade property.
 */
package app.oscar.editor.viewmodels

import javafx.beans.property.Property
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue

class OscDataModelBindListener38<T>(private val facade: Property<*>?) : ChangeListener<Any> {

    override fun changed(
        observable: ObservableValue<out Any>,
        oldValue: Any?,
        newValue: Any?
    ) {
        val facadeProperty = facade as Property<Any>
        // JavaFX throws when a bound property is set, so a bound facade is skipped.
        if (!facadeProperty.isBound) {
            facadeProperty.value = newValue
        }
    }

}
