/*
 * Draws a button that fills an inset rounded foreground and overlays the foreground image while
 * its displayed value is above zero. A mouse release inside the widget flips the stored value
 * between 0 and 1.
 */
package app.oscar.editor.views.widgets.controls

import app.oscar.editor.database.models.WidgetData

import javafx.scene.image.ImageView
import javafx.scene.input.MouseEvent
import javafx.scene.shape.Rectangle

class ToggleButton(d: WidgetData) : Widget(d) {
  override fun draw() {
    drawBackground()
    drawRectBorder()
    drawBackgroundImage()
    if (xDisplayedValue > 0) {
      find<Rectangle>(ID_FOREGROUND) { Rectangle() }.apply {
                fill = d.fgColor
        // Insets the fill by twice the border so that the drawn border stays visible around it.
        x = d.border * 2
        y = d.border * 2
        width = this@ToggleButton.width - d.border * 4
        height = this@ToggleButton.height - d.border * 4
                // Shrinks the corner arc by the same inset so that the fill's rounding follows the
                // outer edge.
                arcWidth = d.edge - d.border * 2
                arcHeight = d.edge - d.border * 2
            }
    }
        drawText()
    // The foreground image is added after the text, so when it is on it is drawn over the text.
    if (xDisplayedValue > 0) {
      d.fgImage?.let {
                find<ImageView>(ID_FGIMAGE) { ImageView() }.apply {
          image = it
          x = 0.0
          y = 0.0
          fitWidth = this@ToggleButton.width
          fitHeight = this@ToggleButton.height
                    }
            }
        }
    }

  override fun onEvent(event: MouseEvent): Boolean {
    return if (
        event.eventType == MouseEvent.MOUSE_RELEASED &&
        contains(event.x, event.y)
    ) {
      // The new value is based on the displayed value rather than the stored value, and the method
      // returns true to mark the release as handled.
      xValue = if (xDisplayedValue > 0) 0f else 1f
      true
    } else false
  }
}
