package app.oscar.editor.util

import java.util.function.UnaryOperator
import javafx.event.EventHandler
import javafx.scene.control.TextFormatter
import javafx.scene.control.TextInputControl
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent

/**
 * Swallows shortcut+Z key events so the control's built-in undo/redo never runs.
 */
fun TextInputControl.disableUndoRedo() {
    addEventFilter(KeyEvent.ANY, EventHandler {
        // Shortcut is Ctrl or Cmd by platform; the filter runs before the control's handlers, so
        // Shift+shortcut+Z is blocked too.
        if (it.code == KeyCode.Z && it.isShortcutDown)
            it.consume()
    })
}

/**
 * Only accepts text made of "/"-prefixed ASCII segments.
 */
fun TextInputControl.getOscAddressFormatter(): TextFormatter<String> =
    TextFormatter(UnaryOperator<TextFormatter.Change> {
        try {
            // Empty text matches too, since the group may repeat zero times.
            val oscFormat = "(\\/[\\x00-\\x7F]*)*".toRegex()
            if (oscFormat.matches(it.controlNewText))
                it
            else
                null
        } catch(e: IndexOutOfBoundsException) {
            // Regex errors let the change through unchanged.
            it
        } catch(e: IllegalArgumentException) {
            it
        }
    })
