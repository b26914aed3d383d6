/*
 * Event announcing an opened layout model, with a position that defaults to zero.
 */
package app.oscar.editor.events

import app.oscar.editor.viewmodels.OscLayoutModel
import tornadofx.FXEvent

class OpenedLayoutEvent(val layout: OscLayoutModel, val position: Int = 0) : FXEvent()
