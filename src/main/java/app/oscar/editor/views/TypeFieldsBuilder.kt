package app.oscar.editor.views

import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.viewmodels.WidgetDataModel
import java.util.ResourceBundle
import javafx.collections.ObservableList
import javafx.scene.layout.HBox
import tornadofx.checkbox
import tornadofx.combobox
import tornadofx.disableWhen
import tornadofx.field
import tornadofx.get

/** Create the UI elements to set a widget type */
internal class TypeFieldsBuilder(private val messages: ResourceBundle,
                                private val model: WidgetDataModel,
                                private val types: ObservableList<WidgetData.TYPE>) : (HBox) -> Unit {

    /**
     * Adds the type chooser and touchable checkbox to the given row; the class is a function so it
     * can be passed as a builder.
     */
    override fun invoke(hbox: HBox) {
        //Set a label and combobox to choose this widget's type
        hbox.field(messages["edit.label.type"]) {
            combobox(model.type, types) {
                converter = WidgetData.Converter
            }
        }

        //Add a checkbox to make this widget touchable
        hbox.field {
            checkbox(messages["edit.check.touchable"], model.isTouchable)
            // Touchable is locked for GRAPH and RMEEQ widgets and unlocks when the type changes.
            // Disabling leaves model.isTouchable at whatever value it already had.
            disableWhen(
                model.type.isEqualTo(WidgetData.TYPE.GRAPH).or(
                    model.type.isEqualTo(WidgetData.TYPE.RMEEQ)
                )
            )
        }
    }
}
