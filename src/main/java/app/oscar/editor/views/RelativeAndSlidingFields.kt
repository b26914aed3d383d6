/*
 * Adds two checkboxes to an HBox, bound to the edit model's isRelative and isSliding flags. Each
 * checkbox is disabled for the widget types that rule it out.
 */
package app.oscar.editor.views

import app.oscar.editor.database.models.WidgetData
import javafx.scene.layout.HBox
import tornadofx.checkbox
import tornadofx.disableWhen
import tornadofx.field
import tornadofx.get

internal class RelativeAndSlidingFields(private val row: WidgetAttributeEditViewRootRow) : (HBox) -> Unit {
    override fun invoke(hbox: HBox) {
        hbox.field {
            checkbox(row.formBuilder.messages["edit.check.relativecontrol"], row.formBuilder.editRoot.view.model.isRelative)
            // The relative checkbox is disabled for GRAPH, PAD, TOGGLEBUTTON and RMEEQ. The
            // binding follows the model type, so picking PAD greys the box out, and the bound
            // value stays as it was.
            disableWhen(with(row.formBuilder.editRoot.view.model.type) {
                isEqualTo(WidgetData.TYPE.GRAPH)
                    .or(isEqualTo(WidgetData.TYPE.PAD))
                    .or(isEqualTo(WidgetData.TYPE.TOGGLEBUTTON))
                    .or(isEqualTo(WidgetData.TYPE.RMEEQ))
            })
        }
        hbox.field {
            checkbox(row.formBuilder.messages["edit.check.sliding"], row.formBuilder.editRoot.view.model.isSliding)
            // The sliding checkbox is disabled only for GRAPH and RMEEQ, so PAD and TOGGLEBUTTON
            // widgets can still slide.
            disableWhen(with(row.formBuilder.editRoot.view.model.type) {
                isEqualTo(WidgetData.TYPE.GRAPH)
                    .or(isEqualTo(WidgetData.TYPE.RMEEQ))
            })
        }
    }
}
