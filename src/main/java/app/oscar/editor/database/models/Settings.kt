/*
 * Keeps the editor's user settings in a Java Preferences node and loads them when the object is
 * constructed. Boolean and string values are read straight from their keys. The OSC profiles are
 * stored as one JSON array, and the selected profile is stored as its UUID string. persist()
 * writes everything back under the same keys, and changes from allObs are re-emitted as UndoEvents
 * tagged with this Settings.
 */
package app.oscar.editor.database.models

import app.oscar.editor.database.annotations.AddToUndo
import app.oscar.editor.database.undo.ObservableModel
import app.oscar.editor.database.undo.UndoEvent

import io.reactivex.Observer

import java.util.UUID
import java.util.prefs.Preferences

import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import javafx.collections.FXCollections
import javafx.collections.ObservableList

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

import tornadofx.getValue
import tornadofx.setValue

class Settings : ObservableModel<UndoEvent<Settings>>() {

    /**
     * The settings live in a child node named "Settings" under this package's user node, so every
     * key below belongs to that child. prefs must be declared before the property initializers,
     * because they read from it.
     */
    private val prefs = Preferences.userNodeForPackage(Settings::class.java)
        .node(Settings::class.java.simpleName)

    val showRasterProperty = SimpleBooleanProperty(prefs.getBoolean("showRasterProperty", false))

    val mouseCanTranslateProperty = SimpleBooleanProperty(prefs.getBoolean("mouseCanTranslateProperty", false))


    val openLastProperty = SimpleBooleanProperty(prefs.getBoolean("openLastProperty", true))

    /**
     * The default "[]" suggests a serialized list, but this class only stores the string and never
     * parses it.
     */
    val lastSessionProperty: SimpleStringProperty = SimpleStringProperty(prefs.get("lastSessionProperty", "[]"))

    val oscProfiles: ObservableList<OscProfile> = FXCollections.observableArrayList<OscProfile>(GetJavaFXExtractor())

    private val selectedOscProfileProperty = SimpleObjectProperty<OscProfile?>(null)
    var selectedOscProfile by selectedOscProfileProperty

    /**
     * Marked for undo, unlike the other properties. persist() never writes it, so it starts as
     * null on every launch.
     */
    @AddToUndo
    val selectedOscDeviceProperty = SimpleObjectProperty<OscDevice?>(null)

    init {
        val json: String = prefs.get("oscProfiles", "[]")
        // The profiles must be loaded before the saved selection is resolved below, because that
        // lookup searches this list by id.
        oscProfiles.setAll(Json.decodeFromString(ListSerializer(OscProfile.serializer()), json))
        val s = prefs.get("selectedOscProfileProperty", null)
        if (s != null) {
            try {
                val profId = UUID.fromString(s)
                // If no loaded profile has this id, firstOrNull leaves the selection null.
                selectedOscProfileProperty.set(oscProfiles.firstOrNull { it.id == profId })
            } catch (_: Exception) { }
        }
    }

    fun persist()  {
        prefs.putBoolean("showRasterProperty", showRasterProperty.value)
        prefs.putBoolean("mouseCanTranslateProperty", mouseCanTranslateProperty.value)
        prefs.putBoolean("openLastProperty", openLastProperty.value)
        prefs.put("lastSessionProperty", lastSessionProperty.value)
        // All profiles, with their device lists, are written as one JSON string under a single
        // key.
        prefs.put("oscProfiles", Json.encodeToString(ListSerializer(OscProfile.serializer()), oscProfiles))
        prefs.put("selectedOscProfileProperty", selectedOscProfile?.id.toString())
    }

    override fun subscribeActual(observer: Observer<in UndoEvent<Settings>>?) {
        allObs.subscribe {
            val event = UndoEvent(this, it)
            observer?.onNext(event)
        }
    }

}
