package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscData
import javafx.beans.property.ObjectProperty
import javafx.collections.ObservableList
import kotlin.reflect.KMutableProperty1
import tornadofx.ItemViewModel
import tornadofx.observable

/**
 * This class is a function that wraps the [OscData] list field selected by [property] on the current item of
 * [model] in an observable property. Returns null while the model has no item.
 */
class MutableFieldItemObservable(
        private val model: ItemViewModel<*>,
        private val property: KMutableProperty1<Any, ObservableList<OscData>>
) : () -> ObjectProperty<ObservableList<OscData>>? {
    /**
     * Runs on every call, so the result follows whichever item the model holds then; a null item
     * skips the lookup entirely.
     */
    override fun invoke() =model.item?.observable(property)
}
