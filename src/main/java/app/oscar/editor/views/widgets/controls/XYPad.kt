/*
 * Draws a two-axis pad with reference lines at xRef and yRef and a round marker at the displayed x
 * and y values. Mouse presses and drags set xValue and yValue, from the pointer's position or, in
 * relative mode, from the drag distance.
 */
package app.oscar.editor.views.widgets.controls

import app.oscar.editor.database.models.WidgetData

import javafx.scene.input.MouseEvent
import javafx.scene.shape.Circle
import javafx.scene.shape.Line

import kotlin.math.min

class XYPad(d: WidgetData) : Widget(d) {

    /**
     * The pointer position of the last press or drag, used only in relative mode so each drag adds
     * just the distance since the previous event.
     */
    private var oldX: Float = 0F
    private var oldY: Float = 0F

    override fun draw() {

        drawBackground()
        drawRectBorder()
        drawBackgroundImage()

        // Values map onto the area inside the border, less the marker's radius, so the marker
        // stays inside. x grows to the right and y, like a fader, upward: value 1 is at the top.
        val radius = min(width, height) / 10
        val left = d.border + radius
        val top = d.border + radius
        // For example, a 200 by 100 pad with border 5 gives radius 10, left 15 and fgWidth 170, so
        // an x value of 0.5 centres the marker at 100.
        val fgWidth = width - 2 * left
        val fgHeight = height - 2 * top

        val xRefLine = find("xref", ::Line)
        xRefLine.stroke = d.borderColor
        xRefLine.startX = left + d.xRef * fgWidth
        xRefLine.endX = xRefLine.startX
        xRefLine.startY = d.border
        xRefLine.endY = height - d.border

        val yRefLine = find("yref", ::Line)
        yRefLine.stroke = d.borderColor
        yRefLine.startX = d.border
        yRefLine.endX = width - d.border
        yRefLine.startY = top + (1 - d.yRef) * fgHeight
        yRefLine.endY = yRefLine.startY

        val marker = find(ID_FOREGROUND, ::Circle)
        marker.fill = d.fgColor
        marker.centerX = left + xDisplayedValue * fgWidth
        marker.centerY = top + (1 - yDisplayedValue) * fgHeight
        marker.radius = radius

        drawText()
    }

    override fun onEvent(event: MouseEvent): Boolean {
        when (event.eventType) {
            MouseEvent.MOUSE_PRESSED -> {
                // A relative press only records the start and changes no value.
                if (d.isRelative) {
                    oldX = event.x.toFloat()
                    oldY = event.y.toFloat()
                } else {
                    // Absolute values come from the whole width and height, not the marker's inset
                    // area, so a press at (50, 25) on a 200 by 100 pad sets x 0.25 and y 0.75.
                    xValue = event.x.toFloat() / width.toFloat()
                    yValue = (1 - event.y.toFloat() / height.toFloat())
                    return true
                }
            }
            MouseEvent.MOUSE_DRAGGED -> {
                if (d.isRelative) {
                    // Each value moves by the dragged fraction of the width or height; dragging
                    // right or up raises it.
                    xValue += (event.x.toFloat() - oldX) / width.toFloat()
                    // Dragging 10 px up on a height of 100 adds 0.1.
                    yValue += (oldY - event.y.toFloat()) / height.toFloat()
                    oldX = event.x.toFloat()
                    oldY = event.y.toFloat()
                    return true
                } else {
                    xValue = event.x.toFloat() / width.toFloat()
                    yValue = (1 - event.y.toFloat() / height.toFloat())
                    return true
                }
            }
        }
        return false
    }
}
