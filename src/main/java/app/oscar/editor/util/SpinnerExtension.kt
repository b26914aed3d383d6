/*
 * Restricts spinner editors to numeric text, and for the decimal spinners swaps in a
 * DecimalFormat-based converter. Each restriction installs a TextFormatter filter that returns the
 * change to accept it or null to veto it. An edit that would empty the field is turned into "1".
 */
package app.oscar.editor.util

import java.text.DecimalFormat
import java.util.function.UnaryOperator
import javafx.scene.control.Spinner
import javafx.scene.control.TextFormatter
import javafx.util.StringConverter

fun Spinner<Int>.restrictToInteger() {
    editor.textFormatter = TextFormatter<String>(UnaryOperator<TextFormatter.Change> {
        // Replacing the inserted text makes the resulting field content "1" instead of blank.
        if (it.controlNewText.isEmpty())
            it.text = "1"
        // The whole new text must parse as an Int, so letters or a lone "-" are vetoed.
        if (it.controlNewText.toIntOrNull() != null)
            it
        else
            null
    })
}

fun Spinner<Float>.restrictToFloat(fractions: Int = 1) {
    val format = DecimalFormat()
    format.isDecimalSeparatorAlwaysShown = true
    format.maximumFractionDigits = 10
    // Pads to at least `fractions` decimals: with 1, 3f shows as "3.0" and 2.5f as "2.5".
    format.minimumFractionDigits = fractions
    format.maximumIntegerDigits = 10
    format.minimumIntegerDigits = 1

    valueFactory.converter = object : StringConverter<Float>() {
        override fun toString(obj: Float): String {
            return (format.format(obj))
        }

        override fun fromString(obj: String): Float {
            return try {
                format.parse(obj)!!.toFloat()
            } catch (e: Exception) {
                // Unparsable text commits as 1 rather than failing.
                1f
            }
        }
    }
    editor.textFormatter = TextFormatter<String>(UnaryOperator<TextFormatter.Change> {
        var cr: TextFormatter.Change? = it
        if (cr!!.controlNewText.isEmpty())
            cr.text = format.format(1f)
        try {
            // DecimalFormat parses only a leading number, so "abc" is vetoed but "12abc" passes.
            format.parse(cr.controlNewText)
        } catch (e: Exception) {
            e.printStackTrace()
            cr = null
        }
        cr
    })
}

/**
 * Same as the Float version, but the converter produces Double values.
 */
fun Spinner<Double>.restrictToDouble(fractions: Int = 1) {
    val format = DecimalFormat()
    format.isDecimalSeparatorAlwaysShown = true
    format.maximumFractionDigits = 10
    format.minimumFractionDigits = fractions
    format.maximumIntegerDigits = 10
    format.minimumIntegerDigits = 1

    valueFactory.converter = object : StringConverter<Double>() {
        override fun toString(obj: Double): String {
            return (format.format(obj))
        }

        override fun fromString(obj: String): Double {
            return try {
                format.parse(obj)!!.toDouble()
            } catch (e: Exception) {
                1.0
            }
        }
    }
    editor.textFormatter = TextFormatter<String>(UnaryOperator<TextFormatter.Change> {
        var cr: TextFormatter.Change? = it
        if (cr!!.controlNewText.isEmpty())
            cr.text = format.format(1f)
        try {
            format.parse(cr.controlNewText)
        } catch (e: Exception) {
            e.printStackTrace()
            cr = null
        }
        cr
    })
}
