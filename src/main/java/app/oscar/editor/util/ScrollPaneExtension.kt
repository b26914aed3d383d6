/*
 * Turns the viewport's position into bounds measured from the content's center.
 */
package app.oscar.editor.util

import javafx.geometry.BoundingBox
import javafx.geometry.Bounds
import javafx.geometry.Point2D
import javafx.scene.control.ScrollPane

/**
 * Translates the viewports absolute bounds into bounds relative to the scrollpanes content
 */
val ScrollPane.relativeViewportBounds: Bounds
    get() {
        // Scroll fraction times scrollable extent: content 1000 wide, viewport 400, hvalue 0.5
        // gives minX 300.
        val vb = BoundingBox(
            (content.boundsInParent.width - viewportBounds.width) * hvalue,
            (content.boundsInParent.height - viewportBounds.height) * vvalue,
            viewportBounds.width,
            viewportBounds.height
        )
        val center = Point2D(content.boundsInParent.centerX, content.boundsInParent.centerY)
        // Offsetting by the center makes the origin the content's middle, so that example becomes
        // minX -200.
        return BoundingBox(vb.minX - center.x, vb.minY - center.y, vb.width, vb.height)
    }
