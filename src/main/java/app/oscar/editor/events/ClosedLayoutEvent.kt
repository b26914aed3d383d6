/*
 * Event announcing that the given layout model has been closed.
 */
package app.oscar.editor.events

import app.oscar.editor.viewmodels.OscLayoutModel
import tornadofx.FXEvent

class ClosedLayoutEvent(val layout: OscLayoutModel) : FXEvent()
