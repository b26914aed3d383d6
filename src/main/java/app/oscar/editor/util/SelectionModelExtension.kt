package app.oscar.editor.util

import java.util.concurrent.atomic.AtomicBoolean
import javafx.beans.property.SimpleObjectProperty
import javafx.collections.ListChangeListener
import javafx.collections.ObservableList
import javafx.scene.control.MultipleSelectionModel
import javafx.scene.control.SelectionModel

/**
 * Keep two lists/sets eternally in sync.
 */
fun <T> MultipleSelectionModel<T>.bindBidirectional(list: ObservableList<T>) {
    // matching content at bind
    list.forEach(this@bindBidirectional::select)
    // Shared flag stops each listener's write from re-triggering the other listener, which would
    // loop.
    val silenceListSync: AtomicBoolean = AtomicBoolean(false)
    list.addListener(ListChangeListener {
        if (!silenceListSync.get()) {
            silenceListSync.set(true)
            // The whole selection is rebuilt from the list rather than patched from the change.
            clearSelection()
            it.list.forEach(this@bindBidirectional::select)
            silenceListSync.set(false)
        }
    })
    selectedItems.addListener(ListChangeListener {
        if (!silenceListSync.get()) {
            silenceListSync.set(true)
            // The list is replaced wholesale with the current selection.
            list.setAll(it.list)
            silenceListSync.set(false)
        }
    })
}

/**
 * Keep a SimpleObjectProperty in sync with a single-selection SelectionModel
 *
 * @param prop the SimpleObjectProperty to bind to
 * @param ignNull If set to true, null *selection changes* in the SelectionModel are ignored
 *                and not synced to the property, so the property keeps the last
 *                non-null selected value
 */
fun <T> SelectionModel<T>.bindBidirectional(prop: SimpleObjectProperty<T>, ignNull: Boolean = true) {
    // The property's value wins at bind time.
    select(prop.value)
    val silenceListSync: AtomicBoolean = AtomicBoolean(false)
    prop.addListener { _, old, value ->
        if (old != value && !silenceListSync.get()) {
            silenceListSync.set(true)
            if (value != null)
                select(value)
            else
                clearSelection()
            silenceListSync.set(false)
        }
    }
    selectedItemProperty().addListener { _, old, value ->
        if (old != value && (!ignNull || value != null) && !silenceListSync.get()) {
            silenceListSync.set(true)
            prop.value = value
            silenceListSync.set(false)
        }
    }
}
