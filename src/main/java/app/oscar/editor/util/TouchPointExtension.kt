package app.oscar.editor.util

import javafx.event.EventType
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.input.TouchEvent
import javafx.scene.input.TouchPoint

/**
 * Replays a touch point as a primary-button mouse event with the touch event's modifier keys;
 * STATIONARY counts as a drag, and the primary button is held until RELEASED.
 */
fun TouchPoint.toMouseEvent(touchEvent: TouchEvent): MouseEvent = MouseEvent(
        when (state) {
            TouchPoint.State.PRESSED -> MouseEvent.MOUSE_PRESSED
            TouchPoint.State.MOVED -> MouseEvent.MOUSE_DRAGGED
            TouchPoint.State.STATIONARY -> MouseEvent.MOUSE_DRAGGED
            TouchPoint.State.RELEASED -> MouseEvent.MOUSE_RELEASED
            else -> MouseEvent.ANY
        },
        x, y, screenX, screenY, MouseButton.PRIMARY, 1,
        touchEvent.isShiftDown, touchEvent.isControlDown, touchEvent.isAltDown, touchEvent.isMetaDown,
        state != TouchPoint.State.RELEASED, false, false, true, false, false, null)
