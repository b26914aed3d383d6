/*
 * Holds one OSC device's settings as JavaFX properties, each serialized through a custom property
 * serializer and read or written as a plain Kotlin property through tornadofx delegates.
 * Subscribers get every change from allObs wrapped with this device in an UndoEvent.
 */
package app.oscar.editor.database.models

import app.oscar.editor.database.converter.SimpleBooleanPropertySerializer
import app.oscar.editor.database.converter.SimpleIntegerPropertySerializer
import app.oscar.editor.database.converter.SimpleStringPropertySerializer
import app.oscar.editor.database.undo.ObservableModel
import app.oscar.editor.database.undo.UndoEvent
import io.reactivex.Observer
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleStringProperty
import kotlinx.serialization.Serializable
import tornadofx.getValue
import tornadofx.setValue

@Serializable
class OscDevice : ObservableModel<UndoEvent<OscDevice>>() {

    @Serializable(with = SimpleStringPropertySerializer::class)
    val nameProperty = SimpleStringProperty("Default")
    /**
     * Reading or writing name goes through nameProperty, so bindings and serialization see the
     * same value.
     */
    var name: String by nameProperty

    @Serializable(with = SimpleBooleanPropertySerializer::class)
    val activeProperty = SimpleBooleanProperty(true)
    var active by activeProperty

    @Serializable(with = SimpleIntegerPropertySerializer::class)
    val portInProperty = SimpleIntegerProperty(9001)
    var portIn by portInProperty

    @Serializable(with = SimpleIntegerPropertySerializer::class)
    val portOutProperty = SimpleIntegerProperty(7001)
    var portOut by portOutProperty

    @Serializable(with = SimpleStringPropertySerializer::class)
    val ipProperty = SimpleStringProperty("127.0.0.1")
    var ip: String by ipProperty

    override fun toString(): String {
        // Any code that renders the device through toString shows its name.
        return name
    }

    override fun subscribeActual(observer: Observer<in UndoEvent<OscDevice>>?) {
        // Each subscriber opens its own subscription to allObs; a null observer receives nothing.
        allObs.subscribe { undoEventChanges ->
            observer?.onNext(UndoEvent(this, undoEventChanges))
        }
    }
}
