package app.oscar.editor.views

import app.oscar.editor.util.restrictToDouble
import javafx.scene.control.Spinner

/**
 * Restrict the spinner value to double values.
 */
object RestrictToDoubleOp : (Spinner<Double>) -> Unit {
    /**
     * As a function object, this can be passed wherever a spinner builder block is expected.
     */
    override fun invoke(spinner: Spinner<Double>) {
        spinner.restrictToDouble()
    }
}
