/*
 * Spinner init block that applies restrictToDouble, then makes the editor read-only, so values
 * change by stepping rather than typing.
 */
package app.oscar.editor.views

import app.oscar.editor.util.restrictToDouble
import javafx.scene.control.Spinner

internal object RestrictToDoubleSpinner : (Spinner<Double>) -> Unit {
    override fun invoke(spinner: Spinner<Double>) {
        spinner.restrictToDouble()
        spinner.isEditable = false
    }
}
