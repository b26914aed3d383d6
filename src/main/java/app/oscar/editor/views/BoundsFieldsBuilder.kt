/*
 * Builds the X and width fields of a widget's bounds row into an HBox, each as an editable
 * spinner. Each spinner follows the model's bounds: a bounds change sets the spinner value, and a
 * value change is written back to the model's current item.
 */
package app.oscar.editor.views

import app.oscar.editor.util.restrictToDouble
import javafx.scene.input.ScrollEvent
import javafx.scene.layout.HBox
import tornadofx.field
import tornadofx.get
import tornadofx.onChange
import tornadofx.spinner

internal class BoundsFieldsBuilder(private val row: WidgetAttributeEditViewRootRow) : (HBox) -> Unit {
    override fun invoke(hbox: HBox) {
        hbox.field(row.formBuilder.messages["edit.label.x"]) {
            // Arguments are min, max, initial, step and editable, so X accepts any finite double,
            // including negatives.
            this.spinner(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0, 1.0, true) {
                row.formBuilder.editRoot.view.model.bounds.onChange {
                    // When bounds are null, the spinner resets to 0.0.
                    this.valueFactory.value = it?.minX ?: 0.0
                }
                valueProperty().onChange {
                    // The safe call means nothing is written while no item is set.
                    row.formBuilder.editRoot.view.model.item?.setXFromBound(it)
                }
                this.restrictToDouble()
                focusedProperty().addListener(SpinnerFocusListener<Double>(this))
                onScroll = SpinnerScrollHandler<ScrollEvent>(this)
            }
        }
        hbox.field(row.formBuilder.messages["edit.label.widgetwidth"]) {
            // Width stays at 1.0 or more, and the null-bounds fallback below is the same 1.0.
            this.spinner(1.0, Double.MAX_VALUE, 1.0, 1.0, true) {
                row.formBuilder.editRoot.view.model.bounds.onChange {
                    this.valueFactory.value = it?.width ?: 1.0
                }
                valueProperty().onChange {
                    row.formBuilder.editRoot.view.model.item?.setWidthFromBound(it)
                }
                this.restrictToDouble()
                // Width gets its own focus and scroll helpers, while X uses the generic ones.
                focusedProperty().addListener(WidthSpinnerFocusListener<Double>(this))
                onScroll = WidthSpinnerScrollHandler<ScrollEvent>(this)
            }
        }
    }
}
