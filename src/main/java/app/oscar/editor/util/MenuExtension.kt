/*
 * Builds context-menu entries for the editor: a fixed edit group wired to caller callbacks, and a
 * set of add-widget items, all labelled from the Messages resource bundle. Each add-widget action
 * creates a fresh WidgetData with type-specific size and styling. It places the widget at the
 * rounded position if one was given, then publishes it on the FX event bus as an AddWidgetEvent
 * for listeners to insert.
 */
package app.oscar.editor.util

import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.events.AddWidgetEvent
import java.util.ResourceBundle
import javafx.geometry.Point2D
import javafx.scene.control.ContextMenu
import javafx.scene.control.Menu
import kotlin.math.roundToInt
import tornadofx.FX
import tornadofx.get
import tornadofx.item

/**
 * Add standard 'Copy/Paste/Cut/Delete'
 */
fun ContextMenu.addBasicMenuFunctions(onCut: () -> Unit, onCopy: () -> Unit, onPaste: () -> Unit, onRemove: () -> Unit) {
    // The bundle is looked up on every call; getBundle throws MissingResourceException if no
    // Messages bundle is found.
    val messages = ResourceBundle.getBundle("Messages")

    // Items appear in the order added (cut, copy, paste, delete), and each only forwards to its
    // callback.
    item(messages["menu.edit.cut"]).setOnAction {
        onCut()
    }
    item(messages["menu.edit.copy"]).setOnAction {
        onCopy()
    }
    item(messages["menu.edit.paste"]).setOnAction {
        onPaste()
    }
    item(messages["menu.edit.delete"]).setOnAction {
        onRemove()
    }
}

/**
 * Add all the 'Add Widget' menu entries.
 *
 * [finePos] The position where a widget will be added.
 */
fun Menu.addWidgetMenuItems(finePos: Point2D? = null) {
    val messages = ResourceBundle.getBundle("Messages")

    // Rounds to whole pixels once, before any item is clicked; for example (12.4, 7.6) becomes
    // (12.0, 8.0). With no position, the widget keeps WidgetData's own x and y.
    val pos = if (finePos != null) Point2D(finePos.x.roundToInt().toDouble(), finePos.y.roundToInt().toDouble()) else null

    item(messages["menu.edit.addwidget.vertfader"]).setOnAction {
        val widget = WidgetData()
        if (pos != null) {
            widget.x = pos.x
            widget.y = pos.y
        }
        widget.height = 200.0
        val event = AddWidgetEvent(widget)
        widget.type = WidgetData.TYPE.FADER
        FX.eventbus.fire(event)
    }
    item(messages["menu.edit.addwidget.horifader"]).setOnAction {
        val widget = WidgetData()
        if (pos != null) {
            widget.x = pos.x
            widget.y = pos.y
        }
        widget.height = 200.0
        val event = AddWidgetEvent(widget)
        widget.type = WidgetData.TYPE.FADER
        // Differs from the vertical fader only by this 90-degree rotation.
        widget.rotation = 90.0
        FX.eventbus.fire(event)
    }
    // Pad and toggle button share the same 80 by 40 size, border 3 and edge 8; only the type set
    // below differs.
    item(messages["menu.edit.addwidget.pad"]).setOnAction {
        val widget = WidgetData().apply {
            if (pos != null) {
                x = pos.x
                y = pos.y
            }
            height = 40.0
            width = 80.0
            border = 3.0
            edge = 8.0
        }
        val event = AddWidgetEvent(widget)
        widget.type = WidgetData.TYPE.PAD
        FX.eventbus.fire(event)
    }
    item(messages["menu.edit.addwidget.button"]).setOnAction {
        val widget = WidgetData().apply {
            if (pos != null) {
                x = pos.x
                y = pos.y
            }
            height = 40.0
            width = 80.0
            border = 3.0
            edge = 8.0
        }
        val event = AddWidgetEvent(widget)
        widget.type = WidgetData.TYPE.TOGGLEBUTTON
        FX.eventbus.fire(event)
    }
    // The knob is square, 80 by 80, with a thicker border of 5 and no edge override.
    item(messages["menu.edit.addwidget.knob"]).setOnAction {
        val widget = WidgetData().apply {
            if (pos != null) {
                x = pos.x
                y = pos.y
            }
            height = 80.0
            width = 80.0
            border = 5.0
        }
        val event = AddWidgetEvent(widget)
        widget.type = WidgetData.TYPE.KNOB
        FX.eventbus.fire(event)
    }
    // The graph and rmeeq entries use the same 200 by 100 box with border 2 and edge 5.
    item(messages["menu.edit.addwidget.graph"]).setOnAction {
        val widget = WidgetData().apply {
            if (pos != null) {
                x = pos.x
                y = pos.y
            }
            height = 100.0
            width = 200.0
            border = 2.0
            edge = 5.0
        }
        val event = AddWidgetEvent(widget)
        widget.type = WidgetData.TYPE.GRAPH
        FX.eventbus.fire(event)
    }
    // A label is built as a PAD that cannot be touched and has no border; its size stays at the
    // WidgetData defaults.
    item(messages["menu.edit.addwidget.label"]).setOnAction {
        val widget = WidgetData().apply {
            if (pos != null) {
                x = pos.x
                y = pos.y
            }
        }
        val event = AddWidgetEvent(widget)
        widget.type = WidgetData.TYPE.PAD
        widget.isTouchable = false
        widget.border = 0.0
        FX.eventbus.fire(event)
    }
    // The XY pad is a 200 by 200 square with the graph's border and edge values.
    item(messages["menu.edit.addwidget.xypad"]).setOnAction {
        val widget = WidgetData().apply {
            if (pos != null) {
                x = pos.x
                y = pos.y
            }
            height = 200.0
            width = 200.0
            border = 2.0
            edge = 5.0
        }
        val event = AddWidgetEvent(widget)
        widget.type = WidgetData.TYPE.XYPAD
        FX.eventbus.fire(event)
    }
    item(messages["menu.edit.addwidget.rmeeq"]).setOnAction {
        val widget = WidgetData().apply {
            if (pos != null) {
                x = pos.x
                y = pos.y
            }
            height = 100.0
            width = 200.0
            border = 2.0
            edge = 5.0
        }
        val event = AddWidgetEvent(widget)
        widget.type = WidgetData.TYPE.RMEEQ
        FX.eventbus.fire(event)
    }
}
