/*
 * Steps a spinner once per scroll event: positive vertical delta increments, negative decrements,
 * and zero leaves it unchanged.
 */
package app.oscar.editor.views

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.control.Spinner
import javafx.scene.input.ScrollEvent

class XRefScrollHandler <T : Event> (private val spinner: Spinner<*>): EventHandler<ScrollEvent> {
    override fun handle(event: ScrollEvent) {
        if(event.deltaY > 0) spinner.increment()
        if(event.deltaY < 0) spinner.decrement()
    }
}
