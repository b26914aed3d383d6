/*
 * Bounds callback that writes a node's minX into a double spinner, and writes 0.0 when the bounds
 * are null.
 */
package app.oscar.editor.views

import javafx.geometry.Bounds
import javafx.scene.control.Spinner

internal class SpinnerBoundsValueSetter(private val spinner: Spinner<Double>) : (Bounds?) -> Unit {
    override fun invoke(bounds: Bounds?) {
        spinner.valueFactory.value = bounds?.minX ?: 0.0
    }
}
