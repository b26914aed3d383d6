/*
 * Steps the given spinner once per scroll event: positive deltaY increments, negative deltaY
 * decrements, and zero leaves the value unchanged.
 */
package app.oscar.editor.views

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.control.Spinner
import javafx.scene.input.ScrollEvent

class SpinnerScrollHandler <T : Event>(private  val spinner: Spinner<*>): EventHandler<ScrollEvent> {
    override fun handle(event: ScrollEvent) {
        if (event.deltaY > 0) {
            spinner.increment()
        }
        if (event.deltaY < 0) {
            spinner.decrement()
        }
    }
}
