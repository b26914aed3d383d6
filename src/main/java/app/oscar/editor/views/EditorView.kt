/*
 * Shows a layout model as a zoomable, scrollable canvas: an EditorPane sits in a group inside a
 * ScrollPane, and its scale carries the zoom. Listeners on the model's viewer events, its size,
 * the viewport size and the scroll values only append to lists. An AnimationTimer drains those
 * lists once per frame, applying the newest zoom first and then the vertical and horizontal scroll
 * handling. A zoom resizes the pane so the model plus any viewport overhang fits around an anchor
 * point, and sets the scroll values so that anchor keeps its place on screen. Ctrl+wheel asks the
 * model to zoom, and arrow keys nudge the selected widgets.
 */
package app.oscar.editor.views

import app.oscar.editor.controller.LayoutController
import app.oscar.editor.events.TargetedMenuEvent
import app.oscar.editor.events.TargetedMenuEventType
import app.oscar.editor.events.ViewerScrollEvent
import app.oscar.editor.events.ViewerZoomEvent
import app.oscar.editor.util.relativeViewportBounds
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.viewmodels.SettingsModel
import app.oscar.editor.views.widgets.EditorPane
import javafx.animation.AnimationTimer
import javafx.geometry.BoundingBox
import javafx.geometry.Point2D
import javafx.scene.control.ScrollPane
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.input.ScrollEvent
import tornadofx.View
import tornadofx.group
import tornadofx.scrollpane
import kotlin.math.min
import kotlin.math.round

class EditorView : View() {

    private val controller: LayoutController by inject()
    internal val model: OscLayoutModel by inject()
    private val settingsModel: SettingsModel by inject()

    /**
     * Its scaleX and scaleY hold the current zoom, while its preferred size is in unscaled units
     * and sets the scroll range.
     */
    internal var viewerPane: EditorPane = EditorPane(controller, model, settingsModel)
    /**
     * Viewport position of the last Ctrl+scroll. When null, a zoom anchors on the viewport centre.
     * Nothing here resets it, so later zooms from other sources reuse the last point.
     */
    internal var scrollAnchor: Point2D? = null

    /**
     * Only the last entry is used and the rest are dropped, so a burst of changes costs one layout
     * update per frame.
     */
    private val zoomStack: MutableList<ViewerZoomEvent> = mutableListOf()
    /**
     * The perform methods read the current scroll state, so these lists only signal that something
     * changed.
     */
    private val vScrollStack: MutableList<ViewerScrollEvent> = mutableListOf()
    private val hScrollStack: MutableList<ViewerScrollEvent> = mutableListOf()

    // Applies at most one queued zoom and scroll update per frame
    private val frameRunner = object : AnimationTimer() {
        override fun handle(now: Long) {
            zoomStack.lastOrNull()?.let { event ->
                zoomStack.clear()
                performZoomEvent(event)
            }
            // Runs after the zoom step, which empties both scroll lists, so scroll values set by
            // the zoom itself are not handled again.
            vScrollStack.lastOrNull()?.let {
                vScrollStack.clear()
                performVScrollEvent()
            }
            hScrollStack.lastOrNull()?.let {
                hScrollStack.clear()
                performHScrollEvent()
            }
        }
    }

    override val root: ScrollPane = scrollpane {
        id = LayoutController.ID_WIDGETS
        hbarPolicy = ScrollPane.ScrollBarPolicy.ALWAYS
        vbarPolicy = ScrollPane.ScrollBarPolicy.ALWAYS
        // A Group's layout bounds include its child's scale transform, so the scroll pane sizes
        // its content to the scaled pane.
        group {
            add(viewerPane)
        }
        // A filter consumes Ctrl+wheel before the scroll pane scrolls. The anchor is set in the
        // same event, ahead of the next frame that applies the queued zoom.
        addEventFilter(ScrollEvent.ANY) {
            if (it.isControlDown) {
                model.zoom(it.deltaY)
                it.consume()
                scrollAnchor = Point2D(it.x, it.y)
            }
        }
        // A filter, so a nudge runs ahead of the scroll pane's own arrow-key scrolling, which
        // consuming the event then stops.
        addEventFilter(KeyEvent.KEY_PRESSED) { event ->
            if (model.selectedWidgets.isNotEmpty()) {
                // Holding the shortcut key moves by 1 unit for fine steps; otherwise the step is
                // 10.
                val dif = if (event.isShortcutDown) 1.0 else 10.0
                when (event.code) {
                    KeyCode.UP -> model.selectedWidgets.forEach { it.y -= dif }
                    KeyCode.DOWN -> model.selectedWidgets.forEach { it.y += dif }
                    KeyCode.RIGHT -> model.selectedWidgets.forEach { it.x += dif }
                    KeyCode.LEFT -> model.selectedWidgets.forEach { it.x -= dif }
                    else -> return@addEventFilter
                }
                event.consume()
            }
        }
    }

    init {
        // Several editors may receive the same menu event, so only those aimed at this view's
        // model are handled.
        subscribe<TargetedMenuEvent> {
            if (it.targetModel != model) {
                return@subscribe
            }
            when (it.type) {
                TargetedMenuEventType.VIEW_RESET -> resetViewPort()
                else -> {}
            }
        }

        // Runs for the view's whole life until onDelete stops it.
        frameRunner.start()

        model.viewerEvents.addListener { _, _, event ->
            zoomStack.add(event)
        }

        // Re-queues the current zoom so the pane is resized around the new model size at an
        // unchanged zoom.
        model.width.addListener { _, _, _ ->
            zoomStack.add(model.viewerEvents.value)
        }

        model.height.addListener { _, _, _ ->
            zoomStack.add(model.viewerEvents.value)
        }

        // Ignores empty or unchanged sizes. A change away from 0x0 is the first real layout, which
        // fits the model instead of keeping the zoom.
        root.viewportBoundsProperty().addListener { _, old, bounds ->
            if (bounds.height > 0 && bounds.width > 0 && (bounds.height != old.height || bounds.width != old.width)) {
                when {
                    old.width == 0.0 && old.height == 0.0 -> resetViewPort() // first time viewer loaded
                    else -> zoomStack.add(model.viewerEvents.value)
                }
            }
        }

        // Each change of the scroll value queues a scroll check for the next frame.
        root.vvalueProperty().addListener { _, old, number ->
            vScrollStack.add(ViewerScrollEvent(old.toDouble(), number.toDouble()))
        }

        root.hvalueProperty().addListener { _, old, number ->
            hScrollStack.add(ViewerScrollEvent(old.toDouble(), number.toDouble()))
        }
    }

    override fun onDelete() {
        super.onDelete()
        // Stops the per-frame work once the view is deleted.
        frameRunner.stop()
    }

    private fun resetViewPort() {
        // Fits the model with a 30% margin on the tighter side. For example, a viewport of 800x600
        // and a model of 400x400 give min(800/520, 600/520) ≈ 1.154.
        val initZoom = min(root.viewportBounds.width / (model.width.value.toInt() * 1.3), root.viewportBounds.height / (model.height.value.toInt() * 1.3))
        viewerPane.prefWidth = root.viewportBounds.width
        viewerPane.prefHeight = root.viewportBounds.height

        // Setting the property fires the viewerEvents listener, which queues a centring zoom for
        // the next frame.
        model.viewerEvents.value = ViewerZoomEvent(initZoom, true)
    }

    private fun performVScrollEvent() {
        val viewportRel = root.relativeViewportBounds
        val zoom = viewerPane.scaleX
        val modelHeight = model.height.value.toInt() * zoom
        // How far the viewport's top edge lies beyond the model's top edge, with the model centred
        // at the origin. Positive means it overhangs.
        val outerHeightT = -(viewportRel.minY + modelHeight / 2)
        val outerHeightB = viewportRel.maxY - modelHeight / 2
        var scrollHeight: Double
        when {
            // When the viewport runs past the model, the pane shrinks by the distance from the bar
            // to the end with the larger overhang (scroll range times vvalue, or times 1 - vvalue,
            // in unscaled units). The bar is pinned to that end.
            outerHeightT > 0 || outerHeightB > 0 -> {
                when {
                    outerHeightT >= outerHeightB -> {
                        // Scroll range in unscaled units. For example, a pane height of 1000 with
                        // a 400 viewport at zoom 2 gives 800; a vvalue of 0.25 then shrinks the
                        // pane by 200.
                        scrollHeight = viewerPane.height - (viewportRel.height / zoom)
                        viewerPane.prefHeight = viewerPane.height - scrollHeight * root.vvalue
                        root.vvalue = 0.0
                    }
                    else -> {
                        scrollHeight = viewerPane.height - (viewportRel.height / zoom)
                        viewerPane.prefHeight = viewerPane.height - scrollHeight * (1 - root.vvalue)
                        root.vvalue = 1.0
                    }
                }
            }
        }
        // Setting vvalue above re-fires the listener, and clearing here keeps that from looping.
        vScrollStack.clear()
    }

    private fun performHScrollEvent() {
        // Mirrors the vertical case on the horizontal axis, pinning hvalue to 0 or 1.
        val viewportRel = root.relativeViewportBounds
        val zoom = viewerPane.scaleX
        val modelWidth = model.width.value.toInt() * zoom
        val outerWidthL = -(viewportRel.minX + modelWidth / 2)
        val outerWidthR = viewportRel.maxX - modelWidth / 2
        var scrollWidth: Double
        when {
            outerWidthL > 0 || outerWidthR > 0 -> {
                when {
                    outerWidthL >= outerWidthR -> {
                        scrollWidth = viewerPane.width - (viewportRel.width / zoom)
                        viewerPane.prefWidth = viewerPane.width - scrollWidth * root.hvalue
                        root.hvalue = 0.0
                    }
                    else -> {
                        scrollWidth = viewerPane.width - (viewportRel.width / zoom)
                        viewerPane.prefWidth = viewerPane.width - scrollWidth * (1 - root.hvalue)
                        root.hvalue = 1.0
                    }
                }
            }
        }
        hScrollStack.clear()
    }

    private fun performZoomEvent(event: ViewerZoomEvent) {
        val newZoom = event.zoom
        val oldZoom = viewerPane.scaleX
        val viewportPreRel = root.relativeViewportBounds
        // Anchor in the content's centre-based coordinates: the mouse offset by the viewport's
        // corner, or else the viewport centre.
        val anchorPreRel = scrollAnchor?.add(viewportPreRel.minX, viewportPreRel.minY) ?: Point2D(viewportPreRel.centerX, viewportPreRel.centerY)
        // Anchor in viewport coordinates. This point should stay fixed on screen across the zoom.
        val anchorPrePostPort = scrollAnchor ?: Point2D(root.viewportBounds.width / 2, root.viewportBounds.height / 2)
        // Scales about the content centre. For example, an anchor at (100, 50) going from zoom 1
        // to zoom 2 becomes (200, 100).
        val anchorPostRel = anchorPreRel.multiply(newZoom / oldZoom)
        // A centring event takes the viewport as centred on the content, since the scroll values
        // and bounds read above may still be stale from a layout pass that has not yet run.
        val viewportPostRel = when {
            event.center -> BoundingBox(-viewportPreRel.width / 2, -viewportPreRel.height / 2, viewportPreRel.width, viewportPreRel.height)
            else -> BoundingBox(anchorPostRel.x - anchorPrePostPort.x, anchorPostRel.y - anchorPrePostPort.y, viewportPreRel.width, viewportPreRel.height)
        }
        // The pane width is the scaled model, widened on both sides by the larger overhang so the
        // model stays centred. For example, a model 400 wide at zoom 1 seen through a viewport
        // from -300 to 300 overhangs by 100 on each side, giving a width of 600.
        val modelWidthPost = model.width.value.toInt() * newZoom
        val outerWidthLPost = -(viewportPostRel.minX + modelWidthPost / 2)
        val outerWidthRPost = viewportPostRel.maxX - modelWidthPost / 2
        val postWidth = when {
            outerWidthLPost <= 0 && outerWidthRPost <= 0 -> {
                modelWidthPost
            }
            outerWidthLPost >= outerWidthRPost -> {
                modelWidthPost + 2 * outerWidthLPost
            }
            else -> {
                modelWidthPost + 2 * outerWidthRPost
            }
        }
        val modelHeightPost = model.height.value.toInt() * newZoom
        val outerHeightLPost = -(viewportPostRel.minY + modelHeightPost / 2)
        val outerHeightRPost = viewportPostRel.maxY - modelHeightPost / 2
        val postHeight = when {
            outerHeightLPost <= 0 && outerHeightRPost <= 0 -> {
                modelHeightPost
            }
            outerHeightLPost >= outerHeightRPost -> {
                modelHeightPost + 2 * outerHeightLPost
            }
            else -> {
                modelHeightPost + 2 * outerHeightRPost
            }
        }

        // Moves the origin from the content centre to the pane's top-left corner.
        val centerPostAbs = Point2D(postWidth / 2, postHeight / 2)
        val anchorPostAbs = anchorPostRel.add(centerPostAbs)

        // Pixel scroll range and the viewport's left edge, which is the anchor minus its on-screen
        // offset.
        val hWidth = postWidth - viewportPostRel.width
        val hPos = anchorPostAbs.x - anchorPrePostPort.x
        val vWidth = postHeight - viewportPostRel.height
        val vPos = anchorPostAbs.y - anchorPrePostPort.y

        // The preferred sizes are divided by the zoom because the scale is applied on top of them.
        viewerPane.prefWidth = postWidth / newZoom
        viewerPane.scaleX = newZoom
        viewerPane.prefHeight = postHeight / newZoom
        viewerPane.scaleY = newZoom
        when {
            event.center -> {
                root.hvalue = .5
                root.vvalue = .5
            }
            else -> {
                when {
                    // Skipped when the range is zero. The value is rounded to hundredths, so hPos
                    // 123 over hWidth 400 gives 0.31.
                    hWidth != 0.0 -> root.hvalue = round(100 * hPos / hWidth) / 100
                }
                when {
                    vWidth != 0.0 -> root.vvalue = round(100 * vPos / vWidth) / 100
                }
            }
        }

        // Drops the scroll changes caused by setting hvalue and vvalue here, so this frame does
        // not reprocess them.
        hScrollStack.clear()
        vScrollStack.clear()
    }
}
