/*
 * Draws a rectangular pad that acts as a momentary button, with its inset foreground and
 * foreground image shown only while the displayed value is above 0. Input sets the value to 1 on
 * press or drag and to 0 on release. In sliding mode, press and drag set 1 only while the pointer
 * is inside the widget, so dragging off the pad releases it without lifting.
 */
package app.oscar.editor.views.widgets.controls

import app.oscar.editor.database.models.WidgetData

import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.scene.input.MouseEvent
import javafx.scene.shape.Rectangle

class Pad(d: WidgetData) : Widget(d) {
    override fun draw() {
        //background
        drawBackground()
        //border
        drawRectBorder()
        //background image
        drawBackgroundImage()
        //foreground
        if (xDisplayedValue > 0) {

            val rect: Rectangle =
                find(ID_FOREGROUND)
                { Rectangle(
                ) }
            rect.setFill(d.fgColor)
            // The foreground is inset by twice the border on every side, and its corner arcs
            // shrink by the same amount.
            rect.setX(d.border * 2)
            rect.setY(d.border * 2)
            rect.setWidth(getWidth() - d.border * 4)
            rect.setHeight(getHeight() - d.border * 4)
            rect.setArcWidth(d.edge - d.border * 2)
            rect.arcHeight=(d.edge - d.border * 2)
        }
        //text
        drawText()
        if (xDisplayedValue > 0) {
            //ImageView
            val image: Image? = d.fgImage
            if (image != null) {
                val img: ImageView =
                    find(ID_FGIMAGE) {
                        ImageView(
                        )
                    }
                // ImageView keeps no aspect ratio by default, so the image is stretched over the
                // full widget bounds.
                img.image=image
                img.x=(0.0)
                img.y=(0.0)
                img.fitWidth=(getWidth())
                img.fitHeight=(getHeight())
            }
        }
    }

    /**
     * Returns true for every event type, including those it ignores.
     */
    override fun onEvent(event: MouseEvent): Boolean {
        if (d.isSliding) {
            if (event.eventType === MouseEvent.MOUSE_PRESSED || event.eventType === MouseEvent.MOUSE_DRAGGED) {
                xValue=if (contains(event.x, event.y)) 1f else 0f
            } else if (event.eventType === MouseEvent.MOUSE_RELEASED) {
                xValue=0f
            }
        } else {
            if (event.eventType === MouseEvent.MOUSE_PRESSED || event.eventType === MouseEvent.MOUSE_DRAGGED) {
                xValue=1f
            } else if (event.eventType === MouseEvent.MOUSE_RELEASED) {
                xValue=0f
            }
        }
        return true
    }
}
