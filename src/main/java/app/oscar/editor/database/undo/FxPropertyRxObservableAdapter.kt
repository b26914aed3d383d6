package app.oscar.editor.database.undo

import io.reactivex.functions.Consumer
import javafx.beans.value.ObservableValueBase
import kotlin.reflect.KProperty1

class FxPropertyRxObservableAdapter<T : ObservableModel<UndoEvent<T>>>(private val model: T, private val props: List<KProperty1<*,*>> = listOf() )
    : ObservableValueBase<T>() {
    init {
        // This fires when any change matches. An empty props list matches every change, and a null
        // event throws.
        model.subscribe(Consumer<UndoEvent<T>?> { it: UndoEvent<T>? ->

            if (it!!.changes.any { props.isEmpty() || it.prop in props }) {

                fireValueChangedEvent()//trigger the event
            }
        })
    }

    override fun getValue(): T {
        return model
    }

}
