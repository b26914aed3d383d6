package app.oscar.editor.views

import app.oscar.editor.util.restrictToInteger
import javafx.scene.control.Spinner

/**
 * Restrict the spinner value to integer values.
 */
object RestrictToIntegerOp : (Spinner<Int>) -> Unit {
    /**
     * As a function object, this can be passed wherever a spinner builder block is expected.
     */
    override fun invoke(spinner: Spinner<Int>) {
        spinner.restrictToInteger()
    }
}
