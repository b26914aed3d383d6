/*
 * Keeps a separate linear undo history for each observable, keyed by its observableId, as a list
 * of event ids with a current pointer and a save pointer. saveUndo appends events and drops any
 * redo tail, while undo and redo replay an event's changes and move the current pointer.
 * Observable can-undo, can-redo and dirty flags are derived from the list size and the two
 * pointers. The first entry of each history is a baseline: getUndos leaves it out, and can-undo is
 * false while current points at it.
 */
package app.oscar.editor.database.undo

import app.oscar.editor.util.firstProperty
import app.oscar.editor.util.lastProperty
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import javafx.application.Platform
import javafx.beans.binding.BooleanBinding
import javafx.beans.binding.ObjectBinding
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.collections.FXCollections
import javafx.collections.ObservableList
import tornadofx.ViewModel
import tornadofx.sizeProperty

class UndoManager<T: ObservableModel<*>> : ViewModel() {
    // Set while an undo or redo is applied so that the resulting changes are not recorded again
    private var undoIgnores = mutableMapOf<UUID, AtomicBoolean>()

    /**
     * Events by their own id, shared by every history; entries go when their history is truncated
     * or cleaned.
     */
    private val undos = mutableMapOf<UUID, UndoEvent<T>>()
    private val histories = mutableMapOf<UUID, ObservableList<UUID>>()
    /**
     * Id of the last applied event, per undoId; save holds the id current had at the last save.
     */
    private val currents = mutableMapOf<UUID, SimpleObjectProperty<UUID>>()
    private val saves = mutableMapOf<UUID, SimpleObjectProperty<UUID>>()

    /**
     * Cached so repeated getCanUndo and getCanRedo calls return the same bound property.
     */
    private val canUndos = mutableMapOf<UUID, SimpleBooleanProperty>()
    private val canRedos = mutableMapOf<UUID, SimpleBooleanProperty>()

    /**
     * Drops every event recorded for this undoId along with its history, current pointer, save
     * pointer and can-undo/can-redo flags; flags still held elsewhere are unbound and read false.
     */
    fun clean(undoId: UUID) {
        getHistory(undoId).forEach { undos.remove(it) }

        histories.remove(undoId)
        currents.remove(undoId)
        saves.remove(undoId)
        canUndos.remove(undoId)?.run { unbind(); set(false) }
        canRedos.remove(undoId)?.run { unbind(); set(false) }
    }

    /**
     * Returns a fresh property on each call; current and save both start null, so a new id reads
     * clean.
     */
    fun getDirty(undoId: UUID) : SimpleBooleanProperty {
        val dirty = SimpleBooleanProperty(false)

        val current = getCurrent(undoId)
        val save = getSave(undoId)
        dirty.bind(current.isNotEqualTo(save))

        return dirty
    }

    @Synchronized
    fun updateSave(undoId: UUID) {
        // Marks the current event as saved, so dirty bindings read false until current moves.
        getSave(undoId).value = getCurrent(undoId).value
    }

    @Synchronized
    fun saveUndo(event: UndoEvent<T>) {
        val undoId = event.obj.observableId
        val undoIgnore = getUndoIgnore(undoId)

        if (undoIgnore.get())
            return

        undos[event.id] = event
        val history = getHistory(undoId)

        val current = getCurrent(undoId)

        // With [a,b,c] and current b this is 2, so c is dropped from undos and the list; a null
        // current gives 0 and clears the whole list.
        val postCurrentIndex = history.indexOf(current.value) + 1

        if (postCurrentIndex <= history.lastIndex) {
            history.subList(postCurrentIndex, history.lastIndex + 1).forEach { undos.remove(it) }
            history.remove(postCurrentIndex, history.lastIndex + 1)
        }

        // The first event of a new history becomes the save point, so the baseline reads clean.
        if (history.isEmpty())
            getSave(undoId).value = event.id

        // Runs on the FX thread because bound JavaFX properties observe the list and current;
        // until then neither shows the new event.
        Platform.runLater {
            history.add(event.id)
            current.value = event.id
        }
    }

    fun getUndos(undoId: UUID) : List<UndoEvent<T>> {
        val history = getHistory(undoId)
        val currentIndex = history.indexOf(getCurrent(undoId).value)

        // From current back to the second entry, newest first: [a,b,c] at c gives [c,b], leaving
        // out baseline a.
        return history.take(currentIndex + 1).drop(1).reversed().mapNotNull { undos[it] }
    }

    fun getRedos(undoId: UUID) : List<UndoEvent<T>> {
        val history = getHistory(undoId)
        val currentIndex = history.indexOf(getCurrent(undoId).value)

        // Events after current, oldest first: [a,b,c] at b gives [c].
        return history.subList(currentIndex + 1, history.lastIndex + 1).mapNotNull { undos[it] }
    }

    @Synchronized
    fun undo(item: T) {
        val undoId = item.observableId

        val history = getHistory(undoId)
        val currentProperty = getCurrent(undoId)

        // Needs current past the first entry, as getCanUndo reports; from c in [a,b,c] current
        // moves to b.
        val preCurrentIndex = history.indexOf(currentProperty.value) - 1
        val preCurrent = history[preCurrentIndex]

        // The event undone is the one current points at, not the previous one.
        val event = undos[currentProperty.value]

        val undoIgnore = getUndoIgnore(undoId)

        undoIgnore.set(true)

        event?.changes?.forEach {
            it.undo()
        }

        currentProperty.value = preCurrent

        undoIgnore.set(false)
    }

    @Synchronized
    fun redo(item: T) {
        val undoId = item.observableId

        val history = getHistory(undoId)
        val currentProperty = getCurrent(undoId)

        // Needs an entry after current, as getCanRedo reports; that next event is replayed and
        // current moves onto it.
        val postCurrentIndex = history.indexOf(currentProperty.value) + 1
        val postCurrent = history[postCurrentIndex]

        val event = undos[postCurrent]

        val undoIgnore = getUndoIgnore(undoId)

        undoIgnore.set(true)

        event?.changes?.forEach {
            it.redo()
        }

        currentProperty.value = postCurrent

        undoIgnore.set(false)
    }

    @Synchronized
    private fun getHistory(undoId: UUID) = histories.getOrPut(undoId) { FXCollections.observableArrayList<UUID>() }

    @Synchronized
    fun getCanUndo(undoId: UUID) = canUndos.getOrPut(undoId) {
        val canUndo = SimpleBooleanProperty(false)
        canUndo.bind(getUndoRedoBinding(undoId, getHistory(undoId).firstProperty))

        canUndo
    }

    @Synchronized
    fun getCanRedo(undoId: UUID) = canRedos.getOrPut(undoId) {
        val canRedo = SimpleBooleanProperty(false)
        canRedo.bind(getUndoRedoBinding(undoId, getHistory(undoId).lastProperty))

        canRedo
    }

    private fun getUndoRedoBinding(undoId: UUID, objectProperty: ObjectBinding<UUID?>) : BooleanBinding {
        val history = getHistory(undoId)
        val current = getCurrent(undoId)

        val sizeProperty = history.sizeProperty

        // Needs more than one entry, so a lone baseline never enables undo or redo, and current
        // not at the given end of the list.
        return sizeProperty.greaterThan(1)
            .and(current.isNotEqualTo(objectProperty))
    }

    @Synchronized
    private fun getCurrent(undoId: UUID) = currents.getOrPut(undoId) { SimpleObjectProperty<UUID>() }

    @Synchronized
    private fun getSave(undoId: UUID) = saves.getOrPut(undoId) { SimpleObjectProperty<UUID>() }

    @Synchronized
    private fun getUndoIgnore(undoId: UUID) = undoIgnores.getOrPut(undoId) { AtomicBoolean(false)  }
}
