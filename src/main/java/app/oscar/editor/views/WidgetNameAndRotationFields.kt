/*
 * Builds the widget name and rotation fields of an edit row. The name text field is bound to the
 * model text with undo and redo off, and the rotation spinner is bound to the model rotation.
 */
package app.oscar.editor.views

import javafx.scene.input.ScrollEvent
import javafx.scene.layout.HBox
import tornadofx.field
import tornadofx.get
import tornadofx.spinner
import tornadofx.textfield

internal class WidgetNameAndRotationFields(private val row: WidgetAttributeEditViewRootRow) : (HBox) -> Unit {
    override fun invoke(hbox: HBox) {
        hbox.field(row.formBuilder.messages["edit.label.widgetname"]) {
            textfield(row.formBuilder.editRoot.view.model.text, DisableUndoRedoInit)
        }
        hbox.field(row.formBuilder.messages["edit.label.rotation"]) {
            // The range is the full double span, starting at 0.0 and stepping by 90.0, so one
            // notch up from 0.0 gives 90.0. Built-in scrolling is off, and the handler below does
            // the stepping instead.
            spinner( -Double.MAX_VALUE , Double.MAX_VALUE , 0.0 , 90.0 , true , row.formBuilder.editRoot.view.model.rotation , false , RestrictToDoubleSpinner).apply {
                focusedProperty().addListener(RotationFocusListener<Double>(this))
                onScroll = RotationScrollHandler<ScrollEvent>(this)
            }
        }
    }
}
