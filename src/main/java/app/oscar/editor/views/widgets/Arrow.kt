package app.oscar.editor.views.widgets

import javafx.beans.binding.DoubleBinding
import javafx.scene.paint.Color
import javafx.scene.shape.Polygon
import kotlin.math.cos
import kotlin.math.sin

/**
 * A resize handle of the Selector: a triangular arrow head whose length and base are [size].
 */
class Arrow(private val size: DoubleBinding) : Polygon() {

    init {
        fill = Color(1.0, 1.0, 1.0, 0.8)
        stroke = Color.BLACK
        // The size is kept constant on screen, so the outline follows it.
        strokeWidthProperty().bind(size.divide(30))
    }

    /**
     * Puts the middle of the base on (x, y) and the tip [size] away from it. The angle is in
     * degrees clockwise from up: 0 points up, 90 right, 180 down, -90 left, 45 up and right.
     */
    fun updatePoints(x: Double, y: Double, angle: Double) {
        val s = size.get()
        // Direction of the tip; y grows downward, so up is (0, -1).
        val dx = sin(Math.toRadians(angle))
        val dy = -cos(Math.toRadians(angle))
        // The base runs across the direction, (-dy, dx), half the size to each side.
        points.setAll(
                x + dx * s, y + dy * s,
                x - dy * s / 2, y + dx * s / 2,
                x + dy * s / 2, y - dx * s / 2
        )
    }
}
