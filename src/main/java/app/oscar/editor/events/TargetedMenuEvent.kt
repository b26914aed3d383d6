/*
 * Event for a menu action aimed at a layout, which may be given as a view model, a stored layout,
 * or neither, since both default to null.
 */
package app.oscar.editor.events

import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.viewmodels.OscLayoutModel
import tornadofx.FXEvent

class TargetedMenuEvent(val type: TargetedMenuEventType, val targetModel: OscLayoutModel? = null, val target: OscLayout? = null) : FXEvent()
