package app.oscar.editor.views

import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.scene.control.Spinner

/**
 * Listens to the focus change of a spinner.
 * Does increase the value of the spinner if the spinner looses focus.
 * Does increase by 0 for forcing a value change.
 */
class YSpinnerFocusListener<T>(private val spinner: Spinner<*>) : ChangeListener<Boolean> {
    /**
     * When the spinner looses focus (== focus is false) the spinner should be increased by 0.
     *
     * @param observable The observable that changed.
     * @param oldValue The old value of the observable.
     * @param newValue The new value of the observable.
     */
    override fun changed(observable: ObservableValue<out Boolean>?, oldValue: Boolean, newValue: Boolean) {
        // Only focus loss acts and focus gain leaves the spinner untouched; stepping by zero
        // routes the current value through the value factory without moving it.
        if (!newValue)
            spinner.increment(0);
    }
}
