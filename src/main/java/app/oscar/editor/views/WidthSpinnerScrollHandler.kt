package app.oscar.editor.views

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.control.Spinner
import javafx.scene.input.ScrollEvent

/**
 * Handles the scroll event of a spinner.
 * Does increase the value on a positive vertical scroll delta and decrease it on a negative one.
 *
 * @property spinner The spinner to handle the scroll event of.
 */
class WidthSpinnerScrollHandler<T : Event>(private val spinner: Spinner<*>) : EventHandler<ScrollEvent> {
    /**
     * A positive vertical scroll delta increases the spinner and a negative one decreases it.
     */
    override fun handle(event: ScrollEvent?) {
        // Each event moves one step, however large the delta; a zero deltaY changes nothing, and a
        // null event throws.
        if (event!!.deltaY > 0) {
            spinner.increment()
        }
        if (event.deltaY < 0) {
            spinner.decrement()
        }
    }
}
