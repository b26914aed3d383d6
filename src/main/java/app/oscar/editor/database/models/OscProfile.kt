/*
 * Holds one OSC profile (an id, a name, an optional SSID and a list of OscDevice entries) in a
 * form kotlinx.serialization can write, with JavaFX properties that TornadoFX delegates expose as
 * plain vars. Changes reported by the inherited allObs stream are passed on to subscribers wrapped
 * in an UndoEvent that names this profile as the source.
 */
package app.oscar.editor.database.models

import app.oscar.editor.database.converter.ObservableListSerializer
import app.oscar.editor.database.converter.SimpleObjectPropertySerializer
import app.oscar.editor.database.converter.UUIDSerializer
import app.oscar.editor.database.undo.ObservableModel
import app.oscar.editor.database.undo.UndoEvent

import io.reactivex.Observer

import java.util.UUID

import javafx.beans.property.SimpleObjectProperty
import javafx.collections.FXCollections
import javafx.collections.ObservableList

import kotlinx.serialization.Serializable

import tornadofx.getValue
import tornadofx.setValue

@Serializable
class OscProfile(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID = UUID.randomUUID(),
    @Serializable(with = SimpleObjectPropertySerializer::class)
    val nameProperty: SimpleObjectProperty<String?> = SimpleObjectProperty("Default"),
    @Serializable(with = SimpleObjectPropertySerializer::class)
    val ssidProperty: SimpleObjectProperty<String?> = SimpleObjectProperty(null),
    @Serializable(with = ObservableListSerializer::class)
    val oscDevices: ObservableList<OscDevice> = FXCollections.observableArrayList(GetJavaFXExtractor())
) : ObservableModel<UndoEvent<OscProfile>>() {

    var name by nameProperty

    var ssid by ssidProperty

    override fun toString(): String {
        // A null name falls back to the SSID, and if both are null the label is the empty string.
        return name ?: ssid ?: ""
    }

    override fun subscribeActual(observer: Observer<in UndoEvent<OscProfile>>?) {
        // Each subscriber gets its own subscription to allObs, and each change it emits is wrapped
        // with this profile as the event's source.
        allObs.subscribe {
            val event = UndoEvent(this, it)
            observer?.onNext(event)
        }
    }
}
