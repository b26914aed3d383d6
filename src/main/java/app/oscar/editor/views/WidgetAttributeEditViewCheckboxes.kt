package app.oscar.editor.views

import javafx.scene.layout.HBox
import tornadofx.checkbox
import tornadofx.field
import tornadofx.get

/**
 * Both checkboxes are bound to model properties, so ticking one updates the model straight away.
 */
internal class WidgetAttributeEditViewCheckboxes(private val outer: WidgetAttributeEditViewRootRow) : (HBox) -> Unit {
    override fun invoke(hbox: HBox) {
        hbox.field {
            checkbox(outer.outer.messages["edit.check.showname"], outer.outer.outer.outer.model.displayName)
        }
        hbox.field {
            checkbox(outer.outer.messages["edit.check.localfeedback"], outer.outer.outer.outer.model.localFeedback)
        }
    }
}
