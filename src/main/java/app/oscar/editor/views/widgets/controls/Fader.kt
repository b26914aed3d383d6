/*
 * Draws a vertical fader and turns mouse presses and drags into its x value. The draw step paints
 * the background and border, then a foreground bar spanning from the reference level d.xRef to the
 * displayed value. An optional foreground image is then either cropped to that band or slid as a
 * whole. In relative mode a drag moves the value by its distance from the last pointer position,
 * so a press must come first.
 */
package app.oscar.editor.views.widgets.controls

import app.oscar.editor.database.models.WidgetData

import javafx.geometry.Rectangle2D
import javafx.scene.image.ImageView
import javafx.scene.input.MouseEvent
import javafx.scene.shape.Rectangle

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class Fader(d: WidgetData) : Widget(d) {

    /**
     * Pointer y of the last relative press or drag, which is the point each drag step is measured
     * from.
     */
    private var oldY : Float = 0F

    override fun draw() {

        drawBackground()
        drawRectBorder()
        drawBackgroundImage()

        val fgHeight = height - 2 * d.border
        // Values are flipped because y grows downward: with border 2, height 104 and displayed
        // value 0.75, fgHeight is 100 and the top lands at 2 + 0.25 * 100 = 27.
        val fgRectTop = d.border + (1 - xDisplayedValue) * fgHeight
        val fgRectBottom = d.border + (1 - d.xRef) * fgHeight

        val rect = find(ID_FOREGROUND, ::Rectangle)
        rect.fill = d.fgColor
        rect.x = d.border
        // Min and max let the bar run from reference to value whether the value is above or below
        // xRef.
        rect.y = min(fgRectTop, fgRectBottom)
        rect.arcWidth = d.edge - d.border * 2.0
        rect.arcHeight = d.edge - d.border * 2.0

        rect.width = width - d.border * 2.0
        rect.height = max(fgRectTop, fgRectBottom) - min(fgRectTop, fgRectBottom)

        drawText()

        d.fgImage?.let { image ->
            val img = find(ID_FGIMAGE, ::ImageView)
            if (d.contForeImg) {
                // Source and target rows use the same fractions, so the image band between
                // reference and value fills the matching widget band.
                val sy1 = (1 - d.xRef) * image.height
                val sy2 = (1 - xDisplayedValue) * image.height
                val dy1 = (1 - d.xRef) * height
                val dy2 = (1 - xDisplayedValue) * height

                img.x = 0.0
                img.y = min(dy1, dy2)
                img.fitWidth = width
                // The floor keeps fitHeight positive when value equals reference, since ImageView
                // treats a fit height of zero as using the image's own height.
                img.fitHeight = max(0.01, abs(dy1 - dy2))

                img.image = image
                img.viewport = Rectangle2D(0.0, min(sy1, sy2), image.width, abs(sy2 - sy1))
            } else {
                // Keeps the image's aspect ratio at full width and slides it so value 1 sits at
                // the top and 0 at the bottom.
                val imgHeight = width * image.height / image.width
                val dy1 = (1 - xDisplayedValue) * (height - imgHeight)

                img.image = image
                img.x = 0.0
                img.y = dy1
                img.fitWidth = width
                img.fitHeight = imgHeight
            }
        }
    }

    override fun onEvent(event: MouseEvent): Boolean {
        when (event.eventType) {
            MouseEvent.MOUSE_PRESSED -> {
                if (d.isRelative) {
                    // A relative press only records the start point and falls through to return
                    // false.
                    oldY = event.y.toFloat()
                } else {
                    // Pointer y 0 maps to 1 and y equal to the height maps to 0.
                    xValue = (1 - event.y.toFloat() / height.toFloat())
                    return true
                }
            }
            MouseEvent.MOUSE_DRAGGED -> {
                if (d.isRelative) {
                    // Moving up lowers y, so the change is positive: a 20 pixel upward drag on a
                    // 200 pixel fader adds 0.1.
                    var change = (oldY-event.y.toFloat()) / height.toFloat()
                    xValue += change
                    oldY = event.y.toFloat()
                    return true
                } else {
                    xValue = (1 - event.y.toFloat() / height.toFloat())
                    return true
                }
            }

        }
        return false
    }
}
