package app.oscar.editor.views

import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.scene.control.Spinner

/**
 * Only a change to false acts, so focus loss commits and focus gain does not.
 */
class SpinnerFocusListener <T>(private val spinner : Spinner<*>): ChangeListener<Boolean> {
    override fun changed(observable: ObservableValue<out Boolean>, oldValue: Boolean, newValue: Boolean) {
        // Stepping by zero makes the spinner take over the typed value when focus is lost
        if (!newValue) {
            spinner.increment (0)
        }
    }
}
