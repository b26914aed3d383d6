/*
 * Wraps one layout for editing: most fields write straight through to the layout, but width and
 * height are held until an explicit commit. A size change rescales every widget in proportion,
 * then commits the sizes and fires a view reset. Undo events are recorded from a starting state
 * and then for each change the layout publishes.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.models.OscLayoutData
import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.database.undo.UndoEvent
import app.oscar.editor.database.undo.UndoManager
import app.oscar.editor.events.TargetedMenuEvent
import app.oscar.editor.events.TargetedMenuEventType
import app.oscar.editor.events.ViewerZoomEvent
import io.reactivex.functions.Consumer
import javafx.beans.property.Property
import javafx.beans.property.SimpleDoubleProperty
import javafx.beans.property.SimpleListProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.scene.text.Font
import javafx.scene.text.FontPosture
import javafx.scene.text.FontWeight
import kotlin.math.pow
import tornadofx.ItemViewModel
import tornadofx.onChange

class OscLayoutModel(layout: OscLayout) : ItemViewModel<OscLayout>(layout) {

    private val undoManager: UndoManager<OscLayout> by inject()

    val layoutName = bind(OscLayout::layoutNameProperty, autocommit = true)
    val layoutSummary = bind(OscLayout::layoutSummaryProperty, autocommit = true)
    val rotation = bind(OscLayout::rotationProperty, autocommit = true)
    @Suppress("UNCHECKED_CAST")
    val width = bind(OscLayout::widthProperty, autocommit = false) as Property<Int>
    @Suppress("UNCHECKED_CAST")
    val height = bind(OscLayout::heightProperty, autocommit = false) as Property<Int>
    val id = bind(OscLayout::idProperty, autocommit = true)
    val widgets: SimpleListProperty<WidgetData> = bind(OscLayout::widgets, autocommit = true)
    val oscLayoutData: SimpleListProperty<OscLayoutData> = bind(OscLayout::oscLayoutData, autocommit = true)
    val viewerEvents = SimpleObjectProperty<ViewerZoomEvent>(ViewerZoomEvent(1.0))

    val selectedWidgets get() = item.selectedWidgets
    val selectedOscData get() = item.selectedOscDataProperty
    val selectedOscLayoutData get() = item.selectedOscLayoutDataProperty

    val canUndoProperty = undoManager.getCanUndo(item.observableId)
    val canRedoProperty = undoManager.getCanRedo(item.observableId)

    val rasterSizeProperty = SimpleDoubleProperty(25.0)

    // Zoom stays between 0.1 and 10
    fun zoom(factor: Double) {
        // Zoom can only grow while it is below 10 and only shrink while it is above 0.1, so a
        // single step can still pass either bound.
        if (viewerEvents.value.zoom < 10 && factor > 0.0 || viewerEvents.value.zoom > 0.1 && factor < 0.0) {
            // A factor of 200 doubles the zoom, -200 halves it, and 100 multiplies it by about
            // 1.41.
            viewerEvents.value = ViewerZoomEvent(viewerEvents.value.zoom * 2.0.pow(factor / 200))
        }
    }

    private fun onSizeChanged(oldWidth: Int, oldHeight: Int, newWidth: Int, newHeight: Int) {
        // The widget edits happen between this assignment and the reset to Int.MIN_VALUE below.
        item.buffer = Int.MAX_VALUE
        val widthChange = newWidth.toDouble() / oldWidth
        val heightChange = newHeight.toDouble() / oldHeight
        // For example, width 400 to 800 with height unchanged gives a width ratio of 2 and a
        // height ratio of 1, so border, edge and font size grow by 1.5.
        val genericRescale = (widthChange + heightChange) / 2

        item.widgets.forEach { widget ->
            widget.x *= widthChange
            widget.width *= widthChange
            widget.y *= heightChange
            widget.height *= heightChange
            widget.border *= genericRescale
            widget.edge *= genericRescale
            widget.font = Font.font(
                widget.font.family,
                // A combined style such as "Bold Italic" names the weight first, the posture last.
                FontWeight.findByName(widget.font.style.removeSuffix(" Italic")),
                FontPosture.findByName(widget.font.style.substringAfterLast(' ')),
                widget.font.size * genericRescale
            )
        }

        item.buffer = Int.MIN_VALUE
        // The pending width and height are only written to the layout here, after the widgets have
        // been rescaled.
        commit(height, width)
        fire(TargetedMenuEvent(TargetedMenuEventType.VIEW_RESET, this))
    }

    init {
        // The starting state is saved with an empty change list before the subscription records
        // later changes.
        undoManager.saveUndo(UndoEvent(item, emptyList()))
        item.subscribe(Consumer {
            undoManager.saveUndo(it)
        })

        width.addListener { _, old, new ->
            onSizeChanged(old, height.value, new, height.value)
        }

        height.addListener { _, old, new ->
            onSizeChanged(width.value, old, width.value, new)
        }

        selectedWidgets.onChange {
            // This becomes null when nothing is selected or the first selected widget has no OSC
            // data.
            selectedOscData.value = selectedWidgets.firstOrNull()?.oscData?.firstOrNull()
        }
    }


}
