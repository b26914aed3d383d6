/*
 * Wraps a Settings item for TornadoFX views, with autocommitted bound properties, undo/redo
 * through an UndoManager, and recent-layout and session lists kept as JSON strings. Each time the
 * item is replaced, the old change subscription is dropped and a new one is made on the new item.
 * The dirty, undo and redo flags are also rebound to the new item's observableId. Every change
 * event from the item is saved as an undo step and, when persistOnChange is true, the item is
 * persisted.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OpenedFileEntry
import app.oscar.editor.database.models.OscDevice
import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.models.OscProfile
import app.oscar.editor.database.models.Settings
import app.oscar.editor.database.undo.UndoEvent
import app.oscar.editor.database.undo.UndoManager
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.prefs.Preferences
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.collections.ObservableList
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tornadofx.ItemViewModel
import tornadofx.onChange

class SettingsModel(private val persistOnChange: Boolean = true) : ItemViewModel<Settings>(Settings()) {
    /**
     * The node is named after OscLayout under its package node; getLastOpenedLayouts reads every
     * key stored there.
     */
    private val prefs = Preferences.userNodeForPackage(OscLayout::class.java).node(OscLayout::class.java.simpleName)

    private val undoManager = UndoManager<Settings>()

    val showRaster = bind(Settings::showRasterProperty, autocommit = true)
    val mouseCanTranslate = bind(Settings::mouseCanTranslateProperty, autocommit = true)
    val selectedOscProfile: SimpleObjectProperty<OscProfile> = bind(Settings::selectedOscProfile, autocommit = true)
    val oscProfiles: ObservableList<OscProfile> = bind(Settings::oscProfiles, autocommit = true)

    val selectedOscDevice: SimpleObjectProperty<OscDevice?>
        get() = item.selectedOscDeviceProperty

    val isDirtyProperty = SimpleBooleanProperty(false)

    val canUndoProperty = SimpleBooleanProperty(false)

    val canRedoProperty = SimpleBooleanProperty(false)

    private var subscription: Disposable? = null

    private fun updateItemSubscription(settings: Settings?) {
        // An undo event for the current item with an empty change list is saved before the old
        // subscription is disposed.
        undoManager.saveUndo(UndoEvent(item, listOf()))

        subscription?.dispose()

        if (settings != null) {
            isDirtyProperty.bind(undoManager.getDirty(settings.observableId))
            canUndoProperty.bind(undoManager.getCanUndo(settings.observableId))
            canRedoProperty.bind(undoManager.getCanRedo(settings.observableId))

            subscription = settings.subscribe {
                undoManager.saveUndo(it)

                if (persistOnChange) {
                    item.persist()
                }
            }

            // With a live subscription the flags stay bound; only a null item (or a null
            // subscription) falls through to unbinding them.
            if(subscription != null)
                return
        }

        isDirtyProperty.unbind()
        canUndoProperty.unbind()
        canRedoProperty.unbind()

    }

    init {
        // onChange fires only on later replacements, so the initial Settings() item must be
        // subscribed here.
        updateItemSubscription(item)

        itemProperty.onChange { item ->
            updateItemSubscription(item)
        }
    }

    fun getLastOpenedLayouts(): List<OpenedFileEntry> {
        // Remove invalid files
        val lastLayouts = ArrayList<OpenedFileEntry>()

        // Keys are visited in the order prefs.keys() gives, so if two keys hold the same path the
        // later one is the entry removed from prefs.
        for(key in prefs.keys()) {
            try {
                val value = prefs.get(key, "")
                val deserialized = Json.decodeFromString<OpenedFileEntry>(value)

                val file = File(deserialized.path)

                if(!file.exists() || lastLayouts.any{ it.path == file.path })
                    throw IllegalArgumentException()

                lastLayouts.add(deserialized)
            } catch(ex: Exception) {
                //Unable to parse file, file doesn't exist or is a duplicate
                prefs.remove(key)
            }
        }

        // sort the files by latest access
        return lastLayouts.sortedByDescending { it.time }
    }

    fun setLastSession(list: List<OpenedFileEntry>) {
        // The list is kept as one JSON string, which getLastSession decodes back.
        item.lastSessionProperty.set(Json.encodeToString(list))
    }

    fun getLastSession(): List<OpenedFileEntry> {
        val savedSessionContent  = item.lastSessionProperty.get()
        // Entries whose exists() returns false are dropped from the result, but they stay in the
        // stored string.
        return Json.decodeFromString<List<OpenedFileEntry>>(savedSessionContent).filter { it.exists() }
    }

    fun redo() {
        undoManager.redo(item)
    }

    fun undo() {
        undoManager.undo(item)
    }

    /**
     * isDirtyProperty is bound to the manager's dirty flag for this same observableId.
     */
    fun updateSave() {
        undoManager.updateSave(item.observableId)
    }
}
