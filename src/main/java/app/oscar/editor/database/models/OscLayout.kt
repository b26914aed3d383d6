/*
 * Models one editable layout: JavaFX properties hold its name, summary, rotation, size and a
 * random UUID, and observable lists hold its widgets, layout data and current selection. The last
 * opened file entry is kept as JSON in user preferences under a key built from the id, so the id
 * must be set before the path is read or written. subscribeActual turns each change emitted by
 * allObs into an UndoEvent that points back to this layout.
 */
package app.oscar.editor.database.models

import app.oscar.editor.database.annotations.AddToUndo
import app.oscar.editor.database.undo.ObservableModel
import app.oscar.editor.database.undo.UndoEvent
import io.reactivex.Observer
import java.util.UUID
import java.util.prefs.Preferences
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import javafx.collections.FXCollections
import javafx.collections.ObservableList
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.simpleframework.xml.Root
import tornadofx.getValue
import tornadofx.setValue

@Root
class OscLayout() : ObservableModel<UndoEvent<OscLayout>>() {

    enum class ROTATION(val value: Int) {
        PORTRAIT(0), LANDSCAPE(1);

        companion object {
            fun byInt(value: Int): ROTATION {
                // Unknown ints fall back to LANDSCAPE, so byInt(7) returns LANDSCAPE just as
                // byInt(1) does.
                return values().find { it.value == value } ?: LANDSCAPE
            }
        }
    }
    /**
     * Every instance shares this one preferences node, and getConfigKey keeps each layout's entry
     * apart.
     */
    private val prefs: Preferences = Preferences.userNodeForPackage(OscLayout::class.java)
        .node(OscLayout::class.java.simpleName)

    companion object{
        const val VERSION = 2.0
        const val NAME = "OscLayout"
    }

    fun getLastPath(): OpenedFileEntry?{
        // Returns null when nothing has been stored yet for this layout's key, or null was stored.
        val s = prefs.get(getConfigKey(), null) ?: return null
        // A stored JSON null decodes back to null here.
        return Json.decodeFromString<OpenedFileEntry?>(s)
    }

    fun setLastPath(newVal: OpenedFileEntry?){
        // Passing null writes the JSON text null instead of removing the key, and getLastPath then
        // returns null for it.
        prefs.put(getConfigKey(), Json.encodeToString(newVal))
    }

    private fun getConfigKey(): String{
        // The key follows the current id, so reassigning id makes getLastPath look up a different
        // entry.
        return "LayoutPath${id}"
    }

    val layoutNameProperty = SimpleStringProperty("New Layout")
    var layoutName: String by layoutNameProperty

    val layoutSummaryProperty = SimpleStringProperty("Summary")
    var layoutSummary: String by layoutSummaryProperty

    val rotationProperty = SimpleObjectProperty<ROTATION>(ROTATION.LANDSCAPE)
    var rotation: ROTATION by rotationProperty

    val heightProperty: SimpleIntegerProperty = SimpleIntegerProperty(720)
    var height: Int by heightProperty

    val widthProperty: SimpleIntegerProperty = SimpleIntegerProperty(1280)
    var width: Int by widthProperty

    val idProperty = SimpleObjectProperty<UUID>(UUID.randomUUID())
    var id: UUID by idProperty

    val widgets: ObservableList<WidgetData> = FXCollections.observableArrayList<WidgetData>(GetJavaFXExtractor())
    var oscLayoutData: ObservableList<OscLayoutData> = FXCollections.observableArrayList(GetJavaFXExtractor())

    @AddToUndo
    val selectedWidgets:ObservableList<WidgetData> = FXCollections.observableArrayList()
    @AddToUndo
    val selectedOscDataProperty = SimpleObjectProperty<OscData>()
    @AddToUndo
    val selectedOscLayoutDataProperty = SimpleObjectProperty<OscLayoutData>()


    /**
     * Each observer gets its own subscription to allObs, and a null observer receives nothing.
     */
    override fun subscribeActual(observer: Observer<in UndoEvent<OscLayout>>?) {
        allObs.subscribe {
            val event = UndoEvent<OscLayout>(
                obj = this,
                changes = it
            )

            observer?.onNext(event)
        }
    }
}
