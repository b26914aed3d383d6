package app.oscar.editor.views

import app.oscar.editor.database.models.WidgetData
import javafx.scene.layout.HBox
import tornadofx.checkbox
import tornadofx.disableWhen
import tornadofx.field
import tornadofx.get

internal class WidgetAttributeEditViewToggles(private val outer: WidgetAttributeEditViewRootRow) : (HBox) -> Unit {
    override fun invoke(hbox: HBox) {
        hbox.field {
            checkbox(outer.outer.messages["edit.check.relativecontrol"], outer.outer.outer.outer.model.isRelative)
            // Relative control is greyed out for graph, pad, toggle button and RMEEQ types, and is
            // re-checked whenever the model type changes.
            disableWhen(with(outer.outer.outer.outer.model.type) {
                isEqualTo(WidgetData.TYPE.GRAPH)
                    .or(isEqualTo(WidgetData.TYPE.PAD))
                    .or(isEqualTo(WidgetData.TYPE.TOGGLEBUTTON))
                    .or(isEqualTo(WidgetData.TYPE.RMEEQ))
            })
        }
        hbox.field {
            checkbox(outer.outer.messages["edit.check.sliding"], outer.outer.outer.outer.model.isSliding)
            // Sliding stays usable for pads and toggle buttons; only graph and RMEEQ disable it.
            disableWhen(with(outer.outer.outer.outer.model.type) {
                isEqualTo(WidgetData.TYPE.GRAPH)
                    .or(isEqualTo(WidgetData.TYPE.RMEEQ))
            })
        }
    }
}
