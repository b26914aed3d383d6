/*
 * Event naming a layout model to select; the layout may be null.
 */
package app.oscar.editor.events

import app.oscar.editor.viewmodels.OscLayoutModel
import tornadofx.FXEvent

class SelectLayoutEvent(val layout: OscLayoutModel?) : FXEvent()
