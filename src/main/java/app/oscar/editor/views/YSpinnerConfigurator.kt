/*
 * Sets up a given Y spinner the same way as the X field: model bounds drive its value, and its
 * value is written to the item through setYFromBound.
 */
package app.oscar.editor.views

import app.oscar.editor.util.restrictToDouble
import javafx.scene.control.Spinner
import javafx.scene.input.ScrollEvent
import tornadofx.onChange

internal class YSpinnerConfigurator(private val view: WidgetAttributeEditView) : (Spinner<Double>) -> Unit {
    override fun invoke(spinner: Spinner<Double>) {
        view.model.bounds.onChange {
            // Null bounds reset the spinner to 0.0.
            spinner.valueFactory.value = it?.minY ?: 0.0
        }
        spinner.valueProperty().onChange {
            // No item means the change is not written anywhere.
            view.model.item?.setYFromBound(it)
        }
        spinner.restrictToDouble()
        spinner.focusedProperty().addListener(YSpinnerFocusListener<Double>(spinner))
        spinner.onScroll = YSpinnerScrollHandler<ScrollEvent>(spinner)
    }
}
