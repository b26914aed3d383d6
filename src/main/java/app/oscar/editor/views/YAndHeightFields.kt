package app.oscar.editor.views

import app.oscar.editor.util.restrictToDouble
import javafx.scene.input.ScrollEvent
import javafx.scene.layout.HBox
import tornadofx.field
import tornadofx.get
import tornadofx.onChange
import tornadofx.spinner

/**
 * Adds the widget Y offset and height fields to the widget edit view.
 */
internal class YAndHeightFields(
    private val view: WidgetAttributeEditView
) : (HBox) -> Unit {
    /**
     * Adds the widget Y offset and height fields to the widget edit view.
     *
     * @param hbox The HBox to add the fields to.
     */
    override fun invoke(hbox: HBox) {
        hbox.field(view.messages["edit.label.y"]) {
            // -Double.MAX_VALUE is the most negative double; Double.MIN_VALUE would be the
            // smallest positive one. The Y offset spinner and the edited widget are kept in sync
            // by YSpinnerConfigurator.
            spinner(
                min = -Double.MAX_VALUE,
                max = Double.MAX_VALUE,
                initialValue = 0.0,
                amountToStepBy = 1.0,
                editable = true,
                op = YSpinnerConfigurator(view)
            )
        }
        hbox.field(view.messages["edit.label.widgetheight"]) {
            // Height never goes below 1.0, and the initial value matches the fallback used when
            // bounds are null.
            spinner(1.0, Double.MAX_VALUE, initialValue = 1.0, amountToStepBy = 1.0, editable = true) {
                // update the spinner when model.bounds changes to match the height
                view.model.bounds.onChange {
                    // Setting the factory value also fires the valueProperty listener below, which
                    // writes the height back to the item.
                    this.valueFactory.value = it?.height ?: 1.0
                }

                valueProperty().onChange {
                    view.model.item?.setHeightFromBound(it)
                }
                restrictToDouble()
                focusedProperty().addListener(HeightSpinnerFocusListener<Double>(this))
                onScroll = HeightSpinnerScrollHandler<ScrollEvent>(this)
            }
        }
    }
}
