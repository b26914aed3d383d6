package app.oscar.editor.views.widgets.controls

import app.oscar.editor.database.models.WidgetData

import java.util.ArrayList
import java.util.Random

import javafx.scene.shape.Path

import tornadofx.lineTo
import tornadofx.moveTo

class Graph(d: WidgetData) : Widget(d) {

    private val rnd = Random()

    private val resolution = 100

    private var lineValues: MutableList<Float> = ArrayList(resolution)

    init {
        (0 until resolution).forEach{ lineValues.add(rnd.nextFloat()) }
    }

    private val linePath: Path = Path()

    private var size: Float = 0F
    private var xWidth = 0.0
    private var xHeight = 0.0

    private var oldY : Float = 0.5F

    override fun draw() {
        drawBackground()
        drawRectBorder()
        drawBackgroundImage()

        // The line fills the area inside the border.
        xWidth = width - d.border * 2
        xHeight = height - d.border * 2
        size = (d.height / 80).toFloat()
        updateLinePath()
        find("linepath") { linePath }.apply {
            stroke = d.fgColor
            strokeWidth = size.toDouble()
        }

        drawText()
    }

    override fun updateDrawObjects() {
        // A point is written only when y changes, so moving x at an unchanged y writes nothing.
        if (yDisplayedValue != oldY) {
            oldY = yDisplayedValue

            // For x in 0..1 this truncates to an index in 0..99; for example, 0.5 gives 49.
            val n = (xDisplayedValue * (resolution-1)).toInt()
            lineValues[n] = yDisplayedValue

            updateLinePath()
        }
    }

    private fun updateLinePath() {
        // The path is rebuilt from scratch, so earlier lines do not pile up.
        linePath.elements.clear()
        linePath.moveTo(d.border + 1, d.border + 0.5f * xHeight)
        (0 until resolution).forEach {
            // -1 marks a point that is left out of the path.
            if (lineValues[it] != -1f) {
                linePath.lineTo(d.border + xWidth
                        /(resolution-1) * it,
                        d.border +
                                xHeight * lineValues[it])
            }
        }
        linePath.lineTo(d.border + xWidth, d.border + xHeight / 2)
    }

}
