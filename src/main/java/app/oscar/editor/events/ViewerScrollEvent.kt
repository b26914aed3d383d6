/*
 * Event reporting a viewer scroll change as its old and new values.
 */
package app.oscar.editor.events

import tornadofx.FXEvent

class ViewerScrollEvent(val oldScroll: Double, val newScroll: Double) : FXEvent()
