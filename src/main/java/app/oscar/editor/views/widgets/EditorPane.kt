package app.oscar.editor.views.widgets

import app.oscar.editor.controller.LayoutController
import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.util.createWidget
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.viewmodels.SettingsModel
import app.oscar.editor.views.widgets.controls.Widget
import javafx.beans.InvalidationListener
import javafx.beans.binding.Bindings
import javafx.collections.FXCollections
import javafx.scene.canvas.Canvas
import javafx.scene.layout.Background
import javafx.scene.layout.BackgroundFill
import javafx.scene.layout.Pane
import javafx.scene.paint.Color
import tornadofx.add
import tornadofx.onChange

/**
 * The editor canvas. The layout's area is centred in the pane, (pane size - layout size) / 2 from
 * its corner, as Selector and LayoutController expect. It holds the raster, the widgets and, on
 * top, the Selector, which takes the mouse.
 */
class EditorPane(
        controller: LayoutController,
        private val model: OscLayoutModel,
        private val settingsModel: SettingsModel
) : Pane() {

    /**
     * One Widget per WidgetData, lowest z first, so a higher z is drawn on top. Its origin is the
     * layout's origin, so widget coordinates are layout coordinates.
     */
    val widgetContainer = Pane()

    private val raster = Canvas()
    private val selector = Selector(controller, model, settingsModel, widgetContainer)

    // Follows the layout's widgets and also reports a change of their type or z
    private val widgetData = FXCollections.observableArrayList<WidgetData> { arrayOf(it.typeProperty, it.zProperty) }

    // The Widget shown for each WidgetData and the type it was made for
    private val widgets = mutableMapOf<WidgetData, Pair<WidgetData.TYPE, Widget>>()

    init {
        background = Background(BackgroundFill(Color.gray(0.3), null, null))
        add(raster)
        add(widgetContainer)
        add(selector)

        Bindings.bindContent(widgetData, model.widgets)
        widgetData.onChange { updateWidgets() }
        updateWidgets()

        listOf(model.width, model.height, model.rasterSizeProperty, settingsModel.showRaster).forEach {
            it.addListener(InvalidationListener {
                drawRaster()
                requestLayout()
            })
        }
        drawRaster()
    }

    /**
     * Keeps a Widget as long as its data keeps its type; a new type gets a new Widget.
     */
    private fun updateWidgets() {
        widgets.keys.retainAll(widgetData)
        val shown = widgetData.sortedBy { it.z }.map { d ->
            widgets[d]?.takeIf { it.first == d.type }?.second
                    ?: d.createWidget().also { widgets[d] = d.type to it }
        }
        if (widgetContainer.children != shown)
            widgetContainer.children.setAll(shown)
    }

    /**
     * Fills the layout's area and, while the raster is shown, draws a line every raster size from
     * the layout's origin.
     */
    private fun drawRaster() {
        val width = model.width.value.toDouble()
        val height = model.height.value.toDouble()
        raster.width = width
        raster.height = height
        raster.graphicsContext2D.apply {
            fill = Color.BLACK
            fillRect(0.0, 0.0, width, height)
            if (settingsModel.showRaster.value) {
                val size = model.rasterSizeProperty.value
                stroke = Color.gray(0.35)
                lineWidth = 1.0
                generateSequence(size) { it + size }.takeWhile { it < width }.forEach { strokeLine(it, 0.0, it, height) }
                generateSequence(size) { it + size }.takeWhile { it < height }.forEach { strokeLine(0.0, it, width, it) }
            }
        }
    }

    override fun layoutChildren() {
        // The layout is centred in the pane, as in Selector.
        val modelWidth = model.width.value.toDouble()
        val modelHeight = model.height.value.toDouble()
        val xTrans = (width - modelWidth) / 2
        val yTrans = (height - modelHeight) / 2
        raster.relocate(xTrans, yTrans)
        widgetContainer.resizeRelocate(xTrans, yTrans, modelWidth, modelHeight)
        selector.resizeRelocate(0.0, 0.0, width, height)
    }
}
