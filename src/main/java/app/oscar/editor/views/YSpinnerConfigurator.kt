package app.oscar.editor.views

import app.oscar.editor.util.restrictToDouble
import javafx.scene.control.Spinner
import tornadofx.onChange

internal class YSpinnerConfigurator(private val outer: YFieldBuilder) : (Spinner<Double>) -> Unit {
    override fun invoke(spinner: Spinner<Double>) {
        outer.outer.outer.outer.outer.outer.model.bounds.onChange {
            // Null bounds reset Y to 0.0, matching the X field.
            spinner.valueFactory.value = it?.minY ?: 0.0
        }
        spinner.valueProperty().onChange {
            // Changes are dropped while item is null.
            outer.outer.outer.outer.outer.outer.model.item?.setYFromBound(it)
        }
        spinner.restrictToDouble()
    }
}
