/*
 * Shows one widget's attribute editor inside a scroll pane that fits its content to the width but
 * not to the height. The edit model follows the first widget selected in the injected layout
 * model.
 */
package app.oscar.editor.views

import app.oscar.editor.util.firstProperty
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.viewmodels.WidgetDataModel
import app.oscar.editor.database.models.WidgetData
import javafx.collections.FXCollections
import tornadofx.View
import tornadofx.scrollpane

class WidgetAttributeEditView : View() {
    private val layoutModel: OscLayoutModel by inject()
    internal val model = WidgetDataModel()
    /**
     * Offers every widget type as a choice, in declaration order.
     */
    internal val types = FXCollections.observableList(WidgetData.TYPE.values().toList())

    override val root = scrollpane(true, false,
            WidgetAttributeEditRoot(this))

    init {
        model.itemProperty.bind(layoutModel.selectedWidgets.firstProperty)
    }
}
