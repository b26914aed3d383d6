/*
 * Adds two check boxes to the given row, bound to the displayName and localFeedback properties of
 * the edit root view's model, with labels from the form builder's messages.
 */
package app.oscar.editor.views

import javafx.scene.layout.HBox
import tornadofx.checkbox
import tornadofx.field
import tornadofx.get

internal class ShowNameAndLocalFeedbackFields(private val row: WidgetAttributeEditViewRootRow) : (HBox) -> Unit {
    override fun invoke(hbox: HBox) {
        hbox.field {
            checkbox(row.formBuilder.messages["edit.check.showname"], row.formBuilder.editRoot.view.model.displayName)
        }
        hbox.field {
            checkbox(row.formBuilder.messages["edit.check.localfeedback"], row.formBuilder.editRoot.view.model.localFeedback)
        }
    }
}
