/*
 * Event carrying a widget to add, with an optional target layout model.
 */
package app.oscar.editor.events

import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.viewmodels.OscLayoutModel
import tornadofx.FXEvent

class AddWidgetEvent(val widget: WidgetData, val target: OscLayoutModel? = null) : FXEvent()
