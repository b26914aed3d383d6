/*
 * Draws a rotary control as a 300° dial with a 60° gap at the bottom. The layers are a background
 * arc, a border arc, a value arc running from the reference position to the current value, and a
 * black hub. An optional foreground image is then either clipped to the value wedge or rotated
 * like a pointer. Mouse drags set xValue either from vertical drag distance or from the pointer's
 * angle around the center. oldY and oldAlpha carry state from a press into the following drags, so
 * a press is expected before drags.
 */
package app.oscar.editor.views.widgets.controls

import app.oscar.editor.database.models.WidgetData

import javafx.scene.SnapshotParameters
import javafx.scene.canvas.Canvas
import javafx.scene.effect.BlendMode
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.scene.input.MouseEvent
import javafx.scene.paint.Color
import javafx.scene.shape.Arc
import javafx.scene.shape.ArcType
import javafx.scene.transform.Affine

class Knob(d: WidgetData) : Widget(d) {
    /**
     * Pointer y from the previous press or drag event; relative mode measures each drag step from
     * it.
     */
    private var oldY = 0f
    /**
     * Clockwise angle in degrees from straight down seen on the previous absolute drag, used to
     * detect a jump across the bottom gap.
     */
    private var oldAlpha = 0f

    override fun draw() {
        // Both angles map the 0..1 range onto the 300° sweep, e.g. 0.5 gives 150°.
        val refAngle: Double = d.xRef * 300
        val xAngle: Float = xDisplayedValue * 300

        //background
        val arcBg: Arc =
            find(ID_BACKGROUND) {
                Arc(
                )
            }
        arcBg.setFill(d.bgColor)
        arcBg.centerX=getWidth() / 2
        arcBg.centerY=(getHeight() / 2)
        arcBg.radiusX=(getWidth() / 2)
        arcBg.radiusY=(getHeight() / 2)
        // Angles are degrees, counterclockwise positive from 3 o'clock; starting at -120 and
        // sweeping -300 clockwise leaves a 60° gap centered at the bottom.
        arcBg.startAngle=(-120.0)
        arcBg.type=(ArcType.ROUND)
        arcBg.length=-300.0

        //border
        val arcBorder: Arc =
            find(ID_BORDER) {
                Arc(
                )
            }
        arcBorder.fill=(Color.TRANSPARENT)
        arcBorder.stroke=d.borderColor
        arcBorder.strokeWidth=(d.border / 2)
        arcBorder.centerX=getWidth() / 2
        arcBorder.centerY=getHeight() / 2
        arcBorder.radiusX=(getWidth() / 2 - d.border / 4)
        arcBorder.radiusY=(getHeight() / 2 - d.border / 4)
        // One degree shorter at each end than the background, running from -121 to -419.
        arcBorder.startAngle=-121.0
        arcBorder.type=ArcType.ROUND
        arcBorder.length=-298.0

        //arc foreground
        val arcFg: Arc =
            find(ID_FOREGROUND) {
                Arc(
                )
            }
        arcFg.setFill(d.fgColor)
        arcFg.setStroke(d.fgColor)
        arcFg.strokeWidth=d.border / 3
        arcFg.centerX=getWidth() / 2
        arcFg.centerY=getHeight() / 2
        arcFg.setRadiusX(getWidth() / 2 - d.border / 2)
        arcFg.setRadiusY(getHeight() / 2 - d.border / 2)
        // The value arc starts at the reference angle and extends by refAngle - xAngle, so it can
        // grow either way from the reference; with xRef 0 and value 0.5 it sweeps from -120 to
        // -270, the top.
        arcFg.setStartAngle(-120 - refAngle)
        arcFg.type=ArcType.ROUND
        arcFg.length=(refAngle - xAngle)

        //empty center
        val arcEmpty: Arc =
            find(ID_EMPTY) {
                Arc(
                )
            }
        arcEmpty.setFill(Color.BLACK)
        arcEmpty.centerX=getWidth() / 2
        arcEmpty.centerY=(getHeight() / 2)
        arcEmpty.radiusX=(getWidth() / 4)
        arcEmpty.radiusY=(getHeight() / 4)
        arcEmpty.startAngle=(0.0)
        arcEmpty.type=(ArcType.ROUND)
        arcEmpty.length=(360.0)

        //background image
        drawBackgroundImage()

        //text
        drawText()

        //ImageView
        val image: Image? = d.fgImage
        if (image != null) {
            val img: ImageView = find<ImageView>(ID_FGIMAGE) { ImageView() }
            if (d.contForeImg) {
                // A new canvas on each draw fills the value wedge first, SRC_ATOP then paints the
                // image only over those pixels, and the snapshot with a transparent fill becomes
                // the shown image.
                val c = Canvas(getWidth(), getHeight())
                c.graphicsContext2D.fillArc(0.0, 0.0, getWidth(), getHeight(), -120 - refAngle, refAngle - xAngle, ArcType.ROUND)
                c.graphicsContext2D.globalBlendMode=(BlendMode.SRC_ATOP)
                c.graphicsContext2D.drawImage(image, 0.0, 0.0, getWidth(), getHeight())
                val params = SnapshotParameters()
                params.fill=(Color.TRANSPARENT)
                img.image=(c.snapshot(params, null))
            } else {
                img.image=(image)
                val size = Math.max(getHeight(), getWidth())
                // Scales the image so its height is half the square side, e.g. size 200 and a
                // 40x80 image give ratio 0.8 and a 50x100 fit at x 75, filling the top half.
                val ratio: Double = image.height / (size / 2)
                val transform = Affine()
                // Rotating by xAngle - 150 keeps value 0.5 upright and turns 0 or 1 by 150° either
                // way; the scale prepended after it squeezes the square into the real bounds.
                transform.prependRotation(xAngle - 150.0, size / 2, size / 2)
                transform.prependScale(getWidth() / size, getHeight() / size)
                // Cleared so transforms from earlier draws don't pile up.
                img.transforms.clear()
                img.transforms.addAll(transform)
                img.x=(size - image.width / ratio) / 2
                img.y=0.0
                img.fitWidth=(image.width / ratio)
                img.fitHeight=(size / 2)
            }
        }
    }

    /**
     * Returns true only for drags; a press just records the starting state.
     */
    override fun onEvent(event: MouseEvent): Boolean {
        var changed = false
        when (event.eventType) {
            MouseEvent.MOUSE_PRESSED -> {
                oldY = event.y.toFloat()
                // A new gesture starts clear of the bottom gap, so the last one's angle pins nothing.
                oldAlpha = 180f
            }
            MouseEvent.MOUSE_DRAGGED -> if (d.isRelative) {
                // Moving up raises the value, and twice the height in pixels spans the full range:
                // height 100 and a 50 px upward drag add 0.25.
                val change = (oldY - event.y.toFloat()) / (height * 2).toFloat()
                xValue=(xValue + change)
                oldY = event.y.toFloat()
                changed = true
            } else {
                // ak is positive when the pointer is above the center and gk when it is left of
                // it; when ak is 0, gk / ak becomes ±Infinity and atan gives ±90°.
                val ak: Double = getHeight() / 2 - event.y.toFloat()
                val gk: Double = getWidth() / 2 - event.x.toFloat()
                val d = gk / ak
                var alpha: Float = Math.toDegrees(Math.atan(d)).toFloat()
                // Turns the atan result into degrees clockwise from straight down: 45° lower left
                // gives 45, straight up 180, 45° lower right 315, with 30 and 330 as the dial's
                // ends.
                alpha = if ((ak < 0 && gk > 0)) {
                    -alpha
                } else if (ak < 0 && gk < 0) {
                    360 - alpha
                } else {
                    180 - alpha
                }
                // Crossing the bottom gap pins the angle at the end it came from instead of
                // jumping across the dial; since oldAlpha stores the pinned value, it stays pinned
                // while the pointer remains past the gap.
                if (oldAlpha < 90 && alpha > 270) {
                    alpha = 0f
                }
                if (oldAlpha > 270 && alpha < 90) {
                    alpha = 360f
                }
                oldAlpha = alpha
                // Removes the 30° half gap, e.g. alpha 180 gives 0.5.
                xValue=((alpha - 30f) / 300f)
                changed = true
            }
        }
        return changed
    }

    companion object {
        const val ID_EMPTY: String = "empty"
    }
}
