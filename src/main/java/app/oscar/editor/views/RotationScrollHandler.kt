/*
 * Turns mouse-wheel scrolling on a spinner into one step per event: scrolling up increments,
 * scrolling down decrements, and a zero delta does nothing.
 */
package app.oscar.editor.views

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.control.Spinner
import javafx.scene.input.ScrollEvent

class RotationScrollHandler <T : Event>(private  val spinner: Spinner<*>): EventHandler<ScrollEvent> {
    override fun handle(event: ScrollEvent) {
        if (event.deltaY > 0) {
            spinner.increment()
        }
        if (event.deltaY < 0) {
            spinner.decrement()
        }
    }
}
