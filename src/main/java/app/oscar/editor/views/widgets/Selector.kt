/*
 * Draws and drives the selection overlay that sits over a centred widget layout. It outlines the
 * selected widgets with a dashed box and eight Arrow handles, paints a translucent rubber band
 * during drags, and turns drags into selection changes or resize and move transforms. handle
 * receives every mouse event and sends primary presses, moves and releases to the on-mouse
 * methods, which share mode, startAnchor, currentAnchor and transform, then redraws. A press picks
 * a mode, moves update currentAnchor or apply a live transform, and a release commits the result
 * and resets to NONE. Selector points become layout points by subtracting half the size difference
 * between selector and model.
 */
package app.oscar.editor.views.widgets

import app.oscar.editor.controller.LayoutController
import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.util.addBasicMenuFunctions
import app.oscar.editor.util.addWidgetMenuItems
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.viewmodels.SettingsModel
import app.oscar.editor.views.widgets.controls.Widget
import java.util.ResourceBundle
import javafx.beans.InvalidationListener
import javafx.beans.property.SimpleObjectProperty
import javafx.collections.ListChangeListener
import javafx.event.EventHandler
import javafx.geometry.BoundingBox
import javafx.geometry.Bounds
import javafx.geometry.Point2D
import javafx.scene.Group
import javafx.scene.canvas.Canvas
import javafx.scene.control.ContextMenu
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.layout.Pane
import javafx.scene.paint.Color
import javafx.scene.shape.Polygon
import javafx.scene.transform.Affine
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import tornadofx.add
import tornadofx.doubleBinding
import tornadofx.get
import tornadofx.getValue
import tornadofx.menu
import tornadofx.minus
import tornadofx.separator
import tornadofx.setValue

class Selector(
        private val controller: LayoutController,
        private val model: OscLayoutModel,
        private val settingsModel: SettingsModel,
        private val widgetContainer: Pane
) : Pane(), EventHandler<MouseEvent> {

    // Arrow size, kept constant on screen by dividing by the viewer zoom
    private val arszProperty = model.viewerEvents.doubleBinding { 30.0 / (it?.zoom ?: 1.0) }
    /**
     * Set on each primary press and reset to NONE on each primary release; while it is TRANSFORM,
     * draw leaves the handles empty.
     */
    private val modeProperty = SimpleObjectProperty(MODE.NONE)
    /**
     * Press point in selector coordinates; it is null between gestures, so getSelectingBounds
     * returns null and no rubber band is painted.
     */
    private val startAnchor = SimpleObjectProperty<Point2D>()
    private val currentAnchor = SimpleObjectProperty<Point2D>()

    /**
     * Unmanaged so the pane's layout pass leaves it alone; draw moves and sizes it to cover the
     * selection, the rubber band and an arsz margin.
     */
    private val canvas = Canvas()
    private val selectionRect = Polygon()

    private val arsz by arszProperty
    private var mode by modeProperty

    /**
     * Shared by startTransformMode and transform; once startTransformMode finishes, both points in
     * it are in layout coordinates.
     */
    private val transform = Transform(null, Point2D(0.0, 0.0))

    private val arrows = Group()
    private val topLeft = Arrow(arszProperty)
    private val topMid = Arrow(arszProperty)
    private val topRight = Arrow(arszProperty)
    private val left = Arrow(arszProperty)
    private val right = Arrow(arszProperty)
    private val botLeft = Arrow(arszProperty)
    private val botMid = Arrow(arszProperty)
    private val botRight = Arrow(arszProperty)

    /**
     * Redraws on any change to the layout item, the selection, the viewer events (zoom) or the
     * selector's own bounds, and routes every mouse event to handle.
     */
    init {
        canvas.isManaged = false
        add(canvas)
        add(arrows)
        arrows.add(topLeft)
        arrows.add(topMid)
        arrows.add(topRight)
        arrows.add(left)
        arrows.add(right)
        arrows.add(botLeft)
        arrows.add(botMid)
        arrows.add(botRight)
        selectionRect.stroke = Color.WHITE
        selectionRect.strokeDashArray.setAll(5.0, 5.0)
        selectionRect.fill = Color.TRANSPARENT
        add(selectionRect)

        model.item.subscribe { draw() }
        model.selectedWidgets.addListener(ListChangeListener {
            draw()
        })
        model.viewerEvents.addListener(InvalidationListener {
            draw()
        })
        layoutBoundsProperty().addListener { _, _, _ ->
            draw()
        }
        addEventHandler(MouseEvent.ANY, this)
    }

    /**
     * transformAnchor is the fixed point scaling is applied about, or the press point for a plain
     * move; startAnchor is the press point and stays fixed for the whole drag; resizeX and resizeY
     * choose which axes scale.
     */
    data class Transform(var transformAnchor: Point2D? = null, var startAnchor: Point2D, var resizeX: Boolean = false, var resizeY: Boolean = false)
    enum class MODE { NONE, SELECTION, TRANSFORM }

    /**
     * Returns null for an empty selection. Each widget is measured through a throwaway Canvas
     * carrying its position, size and affine, so boundsInParent includes whatever the affine does.
     * The union is then shifted from layout into selector coordinates.
     */
    private fun getSelectionBounds(): BoundingBox? {
        if (model.selectedWidgets.isEmpty())
            return null
        var left = Double.POSITIVE_INFINITY
        var top = Double.POSITIVE_INFINITY
        var bot = Double.NEGATIVE_INFINITY
        var right = Double.NEGATIVE_INFINITY
        model.selectedWidgets.forEach {
            val widgetDummy = Canvas()
            widgetDummy.layoutX = it.x
            widgetDummy.layoutY = it.y
            widgetDummy.width = it.width
            widgetDummy.height = it.height
            widgetDummy.transforms.add(it.affine)
            left = min(widgetDummy.boundsInParent.minX, left)
            top = min(widgetDummy.boundsInParent.minY, top)
            right = max(widgetDummy.boundsInParent.maxX, right)
            bot = max(widgetDummy.boundsInParent.maxY, bot)
        }

        // The layout is centred in the selector. A 1000-wide selector and an 800-wide layout give
        // an offset of (1000-800)/2 = 100.
        val modelWidth = model.width.value.toDouble()
        val modelHeight = model.height.value.toDouble()
        val xTrans = (width - modelWidth) / 2
        val yTrans = (height - modelHeight) / 2
        return BoundingBox(left + xTrans, top + yTrans, right - left, bot - top)
    }

    /**
     * Normalises the drag so its size is never negative: a press at (10,50) and pointer at (40,20)
     * give a box at (10,20) sized 30x30.
     */
    private fun getSelectingBounds(): BoundingBox? {
        val a = startAnchor.value
        val b = currentAnchor.value
        return if (a != null && b != null) BoundingBox(min(a.x, b.x), min(a.y, b.y), abs(a.x - b.x), abs(a.y - b.y))
        else null
    }

    /**
     * Union of the selection box and the rubber band, padded by arsz on every side so the handles
     * fit; with zoom 2, arsz is 15 and a 100x50 box at (10,20) becomes a 130x80 box at (-5,5).
     * With neither box it returns an empty box at the origin without padding.
     */
    private fun getCanvasBounds(): BoundingBox {
        val a = getSelectionBounds()
        val b = getSelectingBounds()
        val box = if (b != null && a == null) BoundingBox(b.minX, b.minY, b.width, b.height)
        else if (a != null && b == null) BoundingBox(a.minX, a.minY, a.width, a.height)
        else if (a != null && b != null) BoundingBox(min(a.minX, b.minX), min(a.minY, b.minY), max(a.maxX, b.maxX) - min(a.minX, b.minX), max(a.maxY, b.maxY) - min(a.minY, b.minY))
        else return BoundingBox(0.0, 0.0, 0.0, 0.0)
        return BoundingBox(box.minX - arsz, box.minY - arsz, box.width + arsz * 2, box.height + arsz * 2)
    }

    /**
     * Each call clears the canvas and empties every polygon first, so handles and outlines left
     * from the last frame disappear when the selection is gone.
     */
    private fun draw() {
        val gc = canvas.graphicsContext2D
        gc.clearRect(0.0, 0.0, canvas.width, canvas.height)

        topLeft.points.clear()
        topMid.points.clear()
        topRight.points.clear()
        left.points.clear()
        right.points.clear()
        botLeft.points.clear()
        botMid.points.clear()
        botRight.points.clear()
        selectionRect.points.clear()

        canvas.layoutX = getCanvasBounds().minX
        canvas.layoutY = getCanvasBounds().minY
        canvas.width = getCanvasBounds().width
        canvas.height = getCanvasBounds().height

        getSelectionBounds()?.also { box ->
            selectionRect.points.setAll(box.minX, box.minY, box.maxX, box.minY, box.maxX, box.maxY, box.minX, box.maxY)
            // Handles are only rebuilt outside TRANSFORM, so they stay hidden while a drag is
            // resizing or moving widgets.
            if (mode != MODE.TRANSFORM) {
                topLeft.updatePoints(box.minX, box.minY, -45.0)
                topMid.updatePoints((box.minX + box.maxX) / 2, box.minY, 0.0)
                topRight.updatePoints(box.maxX, box.minY, 45.0)
                left.updatePoints(box.minX, (box.minY + box.maxY) / 2, -90.0)
                right.updatePoints(box.maxX, (box.minY + box.maxY) / 2, 90.0)
                botLeft.updatePoints(box.minX, box.maxY, -135.0)
                botMid.updatePoints((box.minX + box.maxX) / 2, box.maxY, 180.0)
                botRight.updatePoints(box.maxX, box.maxY, 135.0)
            }
        }
        getSelectingBounds()?.also { box ->
            val transBox = BoundingBox(box.minX - getCanvasBounds().minX, box.minY - getCanvasBounds().minY, box.width, box.height)
            gc.fill = Color(0.0, 0.0, 1.0, 0.2)
            gc.fillRect(transBox.minX, transBox.minY, transBox.width, transBox.height)
            gc.stroke = Color(0.0, 0.0, 1.0, 0.5)
            gc.lineWidth = 2.0
            gc.strokeRect(transBox.minX, transBox.minY, transBox.width, transBox.height)
        }
    }

    /**
     * Every mouse event, of any button, ends in a redraw so the overlay follows the pointer and
     * the selection.
     */
    override fun handle(event: MouseEvent) {
        val x = event.x
        val y = event.y
        when (event.button) {
            MouseButton.PRIMARY -> when (event.eventType) {
                MouseEvent.MOUSE_PRESSED -> onMousePressed(event)
                MouseEvent.MOUSE_RELEASED -> onMouseReleased(event)
                MouseEvent.MOUSE_MOVED,
                MouseEvent.MOUSE_DRAGGED->
                    onMouseMoved(event)
            }
            MouseButton.SECONDARY ->
                if (event.eventType == MouseEvent.MOUSE_CLICKED) {
                    // Converted to layout coordinates so the widget added from the menu lands
                    // under the click.
                    val translatedPoint = Point2D(
                            x - ((width - model.width.value) / 2),
                            y - ((height - model.height.value) / 2)
                    )
                    val context = ContextMenu()
                    val messages = ResourceBundle.getBundle("Messages")
                    context.menu(messages["menu.edit.addwidget"]) {
                        addWidgetMenuItems(translatedPoint)
                    }
                    context.separator()
                    context.addBasicMenuFunctions(
                            controller::cutSelectedWidgets,
                            controller::copySelectedWidgets,
                            controller::pasteWidgets,
                            controller::removeSelectedWidgets
                    )
                    context.anchorX = event.screenX
                    context.anchorY = event.screenY
                    context.show(scene.window)
                }
            else -> {}
        }
        draw()
    }

    /**
     * Shift always starts a rubber-band selection. Otherwise the checks short-circuit in order: a
     * handle, then an already selected widget, then an unselected widget, which also changes the
     * selection before the transform starts. Empty space starts a rubber band.
     */
    private fun onMousePressed(event: MouseEvent) {
        val point = Point2D(event.x, event.y)
        startAnchor.value = point
        if (event.isShiftDown)
            mode = MODE.SELECTION
        else if (hasPressedArrow(point) || hasPressedSelectedWidget(point) || hasPressedNonSelectedWidgetsAndSelected(point, event))
            startTransformMode(point)
        else
            mode = MODE.SELECTION
    }

    /**
     * A release while mode is NONE clears the selection. For SELECTION, the drag box is moved into
     * layout coordinates; a shift-click that moved under 1 pixel toggles widgets touching that
     * point, any other drag replaces or extends the selection. Every path ends by clearing both
     * anchors and setting mode to NONE.
     */
    private fun onMouseReleased(event: MouseEvent) {
        val current = Point2D(event.x, event.y)
        currentAnchor.value = current
        when (mode) {
            MODE.NONE -> {
                model.selectedWidgets.clear()
            }
            MODE.SELECTION -> {
                startAnchor.value?.let { a ->
                    BoundingBox(min(a.x, current.x) - ((width - model.width.value) / 2), min(a.y, current.y) - ((height - model.height.value) / 2), abs(a.x - current.x), abs(a.y - current.y)).also { box ->
                        if (event.isShiftDown && a.distance(current) < 1.0)
                            toggleSelection(box)
                        else
                            updateSelection(event, box)
                    }
                }
            }
            MODE.TRANSFORM -> {
                transform(current, true, event)
                startAnchor.value = current
            }
        }
        startAnchor.value = null
        currentAnchor.value = null
        mode = MODE.NONE
    }

    /**
     * Hover events also arrive here; with no press, mode is NONE and only currentAnchor changes,
     * which draws nothing because startAnchor is null.
     */
    private fun onMouseMoved(event: MouseEvent) {
        val current = Point2D(event.x, event.y)
        currentAnchor.value = current
        if (mode == MODE.TRANSFORM) {
            transform(current, false, event)
            startAnchor.value = current
        }
    }

    /**
     * Only widgets wholly inside the box are picked; with shift held the existing selection is
     * kept and extended.
     */
    private fun updateSelection(event: MouseEvent, box: BoundingBox) {
        if (!event.isShiftDown)
            model.selectedWidgets.clear()
        model.selectedWidgets.addAll(widgetContainer.children.filter {
            box.contains(it.boundsInParent)
        }.mapNotNull { (it as? Widget)?.d })
    }

    // Widgets hit by the box flip their selected state
    private fun toggleSelection(box: BoundingBox) {
        val widgets = widgetContainer.children.filter {
            box.intersects(it.boundsInParent)
        }.mapNotNull { (it as? Widget)?.d }

        // Items in exactly one of the two lists survive: selected [A, B] and hit [B, C] give [A,
        // C].
        model.selectedWidgets.setAll(
                (model.selectedWidgets + widgets)
                        .groupBy { it }
                        .filterValues { it.size == 1 }
                        .values.flatten()
        )
    }

    /**
     * Does nothing when nothing is selected, leaving mode as it was. A corner handle anchors
     * scaling at the opposite corner and resizes both axes; a middle handle resizes one axis. A
     * press on a widget body keeps the press point as anchor with no resize, which transform
     * treats as a move.
     */
    private fun startTransformMode(point: Point2D) {
        getSelectionBounds()?.also { box ->
            mode = MODE.TRANSFORM
            transform.startAnchor = point
            when {
                topLeft.contains(point) -> {
                    transform.transformAnchor = Point2D(box.maxX, box.maxY)
                    transform.resizeX = true
                    transform.resizeY = true
                }
                topMid.contains(point) -> {
                    transform.transformAnchor = Point2D(box.maxX - box.minX, box.maxY)
                    transform.resizeX = false
                    transform.resizeY = true
                }
                topRight.contains(point) -> {
                    transform.transformAnchor = Point2D(box.minX, box.maxY)
                    transform.resizeX = true
                    transform.resizeY = true
                }
                left.contains(point) -> {
                    transform.transformAnchor = Point2D(box.maxX, box.maxY - box.minY)
                    transform.resizeX = true
                    transform.resizeY = false
                }
                right.contains(point) -> {
                    transform.transformAnchor = Point2D(box.minX, box.maxY - box.minY)
                    transform.resizeX = true
                    transform.resizeY = false
                }
                botLeft.contains(point) -> {
                    transform.transformAnchor = Point2D(box.maxX, box.minY)
                    transform.resizeX = true
                    transform.resizeY = true
                }
                botMid.contains(point) -> {
                    transform.transformAnchor = Point2D(box.maxX - box.minX, box.minY)
                    transform.resizeX = false
                    transform.resizeY = true
                }
                botRight.contains(point) -> {
                    transform.transformAnchor = Point2D(box.minX, box.minY)
                    transform.resizeX = true
                    transform.resizeY = true
                }
                else -> {
                    transform.transformAnchor = point
                    transform.resizeY = false
                    transform.resizeX = false
                }
            }

            // Both points move into layout coordinates so they match the widget bounds scaled in
            // transform.
            Point2D(((width - model.width.value) / 2), ((height - model.height.value) / 2)).also { boundTrans ->
                transform.transformAnchor = transform.transformAnchor?.minus(boundTrans)
                transform.startAnchor = transform.startAnchor.minus(boundTrans)
            }
        }
    }

    /**
     * Each widget's bounds are cached before its first change, and every call rebuilds them from
     * that cache relative to the fixed press point, so repeated moves do not compound. With done
     * true it commits and clears the cache.
     */
    private fun transform(selectorCurrent: Point2D, done: Boolean, event: MouseEvent) {
        val boundTrans = Point2D(((width - model.width.value) / 2), ((height - model.height.value) / 2))
        val current = selectorCurrent.minus(boundTrans)
        var changed = false

        transform.transformAnchor?.also { anchor ->
            model.item.buffer = Int.MAX_VALUE
            model.selectedWidgets.forEach { widget ->
                val preTransformBounds = widget.preTransformBounds ?: run {
                    widget.buffer = Int.MAX_VALUE
                    widget.preTransformBounds = widget.bounds.value
                    widget.bounds.value
                }
                val affine = Affine()
                // Ratio of pointer distance to press distance from the anchor: anchor x 100, press
                // x 200 and pointer x 250 give (100-250)/(100-200) = 1.5.
                var scaleX = (anchor.x - current.x) / (anchor.x - transform.startAnchor.x)
                var scaleY = (anchor.y - current.y) / (anchor.y - transform.startAnchor.y)

                // With a corner handle and the shortcut key, both axes use the smaller factor: 1.5
                // and 0.8 both become 0.8.
                if (transform.resizeX && transform.resizeY && event.isShortcutDown) {
                    scaleX = min(scaleX, scaleY)
                    scaleY = scaleX
                }

                if (transform.resizeX)
                    affine.appendScale(scaleX, 1.0, anchor)
                if (transform.resizeY)
                    affine.appendScale(1.0, scaleY, anchor)
                // A plain move only happens when the setting allows it; the offset is pointer
                // minus press point, applied to the cached bounds.
                if (!transform.resizeX && !transform.resizeY && settingsModel.mouseCanTranslate.get())
                    affine.appendTranslation(current.x - anchor.x, current.y - anchor.y)
                // An identity affine leaves the widget untouched, so a click without movement
                // changes nothing.
                if (!affine.isIdentity) {
                    val postTransformBounds = affine.transform(preTransformBounds)
                    widget.updateAttributesFromBounds(postTransformBounds)
                }
                // Clearing the cache lets the next drag start from the widget's new bounds.
                if (done) {
                    if (affine.isIdentity) {
                        widget.buffer = Int.MIN_VALUE
                    } else {
                        changed = true
                        widget.buffer = 0
                    }
                    widget.preTransformBounds = null
                }
            }
            if (done) {
                if (changed)
                    model.item.buffer = 0
                else
                    model.item.buffer = Int.MIN_VALUE
            }
        }
    }

    private fun hasPressedArrow(point: Point2D): Boolean {
        return arrows.children.any { it.contains(point) }
    }

    /**
     * The point is moved into layout coordinates; true when any Widget child under it has a d that
     * is in the current selection.
     */
    private fun hasPressedSelectedWidget(point: Point2D): Boolean {
        val translatedPoint = Point2D(
                point.x - (((width - model.width.value) / 2)),
                point.y - (((height - model.height.value) / 2))
        )
        return widgetContainer.children
                .mapNotNull { it as? Widget }
                .filter { it.boundsInParent.contains(translatedPoint) }
                .map { it.d }.intersect(model.selectedWidgets).isNotEmpty()
    }

    /**
     * Looks only at widgets under the point that are in the model but not selected. With shift,
     * all of them join the selection; without it, the one with the lowest z replaces it. It
     * returns true only when the selection changed, so the press then starts a transform.
     */
    private fun hasPressedNonSelectedWidgetsAndSelected(point: Point2D, event: MouseEvent): Boolean {
        val translatedPoint = Point2D(
                point.x - ((width - model.width.value) / 2),
                point.y - ((height - model.height.value) / 2)
        )

        val newSelection: Set<WidgetData> = widgetContainer.children
                .mapNotNull { it as? Widget }
                .filter { it.boundsInParent.contains(translatedPoint) }
                .map { it.d }
                .intersect(model.widgets - model.selectedWidgets)

        if (event.isShiftDown) {
            if (newSelection.isNotEmpty()) {
                model.selectedWidgets.addAll(newSelection)
                return true
            }
        } else {
            newSelection.minByOrNull { it.z }?.also {
                model.selectedWidgets.setAll(it)
                return true
            }
        }
        return false
    }
}
