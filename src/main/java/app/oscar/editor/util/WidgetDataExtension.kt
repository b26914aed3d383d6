/*
 * Turns a stored widget description into the matching on-screen control, chosen by its type. The
 * same WidgetData is passed to that control's constructor.
 */
package app.oscar.editor.util

import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.views.widgets.controls.Fader
import app.oscar.editor.views.widgets.controls.Graph
import app.oscar.editor.views.widgets.controls.Knob
import app.oscar.editor.views.widgets.controls.Pad
import app.oscar.editor.views.widgets.controls.RMEeq
import app.oscar.editor.views.widgets.controls.ToggleButton
import app.oscar.editor.views.widgets.controls.Widget
import app.oscar.editor.views.widgets.controls.XYPad

/**
 * This when has no else branch, so it must cover every TYPE value. Adding a type will not compile
 * until it gets a branch here.
 */
fun WidgetData.createWidget(): Widget {
    return when (type) {
        WidgetData.TYPE.FADER -> Fader(this)
        WidgetData.TYPE.PAD -> Pad(this)
        WidgetData.TYPE.KNOB -> Knob(this)
        WidgetData.TYPE.GRAPH -> Graph(this)
        WidgetData.TYPE.RMEEQ -> RMEeq(this)
        WidgetData.TYPE.TOGGLEBUTTON -> ToggleButton(this)
        WidgetData.TYPE.XYPAD -> XYPad(this)
    }
}
