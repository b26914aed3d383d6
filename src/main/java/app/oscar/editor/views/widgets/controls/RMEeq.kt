/*
 * Draws the summed frequency response of a low cut plus three EQ bands over the widget's
 * background and text, from the OSC values stored in the widget data. Each draw first reads those
 * 0..1 values into frequencies, gains, Q values and band types. It then samples the summed dB
 * response once per pixel column on a log frequency axis from 20 Hz to 20 kHz. The same curve is
 * split into four coloured paths, one per band, and each path covers the part of the axis nearest
 * its band.
 */
package app.oscar.editor.views.widgets.controls

import app.oscar.editor.database.models.WidgetData

import javafx.geometry.Point2D
import javafx.scene.paint.Color
import javafx.scene.shape.LineTo
import javafx.scene.shape.MoveTo
import javafx.scene.shape.Path

import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sinh

class RMEeq(d: WidgetData) : Widget(d) {
  /**
   * Sets how many points the curve has and how many columns the index-to-frequency mapping uses;
   * it is reset to the widget width on every draw.
   */
  private var resolution = 500
  private var gain1 = 0.0
  private var gain2 = 0.0
  private var gain3 = 0.0
  private var freq1 = 100.0
  private var freq2 = 1000.0
  private var freq3 = 15000.0
  private var q1 = 1.0
  private var q2 = 1.0
  private var q3 = 1.0
  private var lowFreq = 50.0
  /**
   * Used as the exponent order of the low cut slope, ranging 1..4 once set from OSC.
   */
  private var lowdB = 1.0
  private var isPeak1 = true
  private var isPeak3 = true
  private var isLowCut = false

  companion object {
    private const val ID_LOWPATH = "lowpath"
    private const val ID_EQ1PATH = "eq1path"
    private const val ID_EQ2PATH = "eq2path"
    private const val ID_EQ3PATH = "eq3path"
  }

  override fun draw() {
    drawBackground()
    drawRectBorder()
    drawBackgroundImage()
    // Must run before updatePaths, because it sets resolution, which fixes the gain list length
    // and the index-to-frequency mapping.
    updateEQValuesFromOSC()
    updatePaths()
    drawText()
  }

    private fun updateEQValuesFromOSC() {
        resolution = width.roundToInt()
        for (msg in d.oscData) {
            val value = msg.floatVal.toDouble()
            // Example mappings: frequency value 0.5 gives sqrt(20 × 20000) ≈ 632 Hz, gain value
            // 0.25 gives -10 dB, Q value 0.5 gives 5.65, and a type value below 0.5 selects a peak
            // rather than a shelf.
            when (msg.address) {
                // Frequencies are mapped logarithmically from the 0..1 OSC value
                "/2/eqFreq1" -> freq1 = 10.0.pow(log10(20f) + value * (log10(20000f) - log10(20f)))
                "/2/eqFreq2" -> freq2 = 10.0.pow(log10(20f) + value * (log10(20000f) - log10(20f)))
                "/2/eqFreq3" -> freq3 = 10.0.pow(log10(20f) + value * (log10(20000f) - log10(20f)))
                "/2/eqGain1" -> gain1 = -20 + (value * 40)
                "/2/eqGain2" -> gain2 = -20 + (value * 40)
                "/2/eqGain3" -> gain3 = -20 + (value * 40)
                "/2/eqType1" -> isPeak1 = value < 0.5f
                "/2/eqType3" -> isPeak3 = value < 0.5f
                "/2/lowcutFreq" -> lowFreq = (10.0.pow(log10(20f) + value * (log10(500f) - log10(20f))))
                "/2/lowcutEnable" -> isLowCut = value >= 0.5f
                "/2/eqQ1" -> q1 = 3.5f + value * (7.8F - 3.5F)
                "/2/eqQ2" -> q2 = 3.5f + value * (7.8F - 3.5F)
                "/2/eqQ3" -> q3 = 3.5f + value * (7.8F - 3.5F)
                "/2/lowcutGrade" -> lowdB = (1 + value * (4 - 1))
            }
        }
    }

  private fun getPointForIndex(index: Int, gains: List<Double>): Point2D {
    // Indices past the sampled list, such as resolution itself, fall back to 0.5, which is the 0
    // dB midline.
    val value = gains.getOrNull(index) ?: 0.5
    val x = d.border + (index * ((d.width - d.border * 2) / resolution))
    // A value of 1 maps to the top inner edge and 0 to the bottom, so boosts are drawn upward.
    val y = d.border + (1 - value) * (d.height - d.border * 2)
    return Point2D(x, y)
  }

    private fun updatePaths() {
        val gains = calculateGains()

        val freqs = listOf(20.0, lowFreq, freq1, freq2, freq3, 20000.0)
        // When any frequency is out of range, the paths are not cleared and keep the elements from
        // the previous draw.
        if (freqs.any { it < 20 || it > 20000 }) return

        // Each path is keyed by its band's frequency so that it can be looked up again after the
        // frequencies are sorted.
        val paths = mapOf(
            freqs[1] to find(ID_LOWPATH) { Path() },
            freqs[2] to find(ID_EQ1PATH) { Path() },
            freqs[3] to find(ID_EQ2PATH) { Path() },
            freqs[4] to find(ID_EQ3PATH) { Path() }
        )
        paths[freqs[1]]?.stroke = Color.ORANGE
        paths[freqs[2]]?.stroke = Color.RED
        paths[freqs[3]]?.stroke = Color.GREEN
        paths[freqs[4]]?.stroke = Color.color(0.38, 0.6, 1.0)
        paths.forEach { (_, path) ->
            path.strokeWidth = d.height / 80
            path.elements.clear()
        }

        // Each band's path spans from the midpoint to its lower neighbour up to the midpoint to its upper neighbour
        val sortedFreqs = freqs.sorted()
        // With resolution 500 and bands at 50, 100, 1000 and 15000 Hz, the low path runs from
        // index 0 to indexAtFreq(75) = 95. The next path starts at that same index, so
        // neighbouring paths join.
        for (i in 1..4) {
            val path = paths[sortedFreqs[i]] ?: continue

            val lowerFreq =
                if (i == 1) sortedFreqs[0]
                else sortedFreqs[i - 1] + (sortedFreqs[i] - sortedFreqs[i - 1]) / 2
            val upperFreq =
                if (i == 4) sortedFreqs[5]
                else sortedFreqs[i] + (sortedFreqs[i + 1] - sortedFreqs[i]) / 2
            val lowerIndex = if (i == 1) 0 else indexAtFreq(lowerFreq)
            val upperIndex = if (i == 4) resolution else indexAtFreq(upperFreq)
            // Starts each band's path at its lower boundary point on the shared curve.
            path.elements.add(
                MoveTo().apply {
                    val point = getPointForIndex(lowerIndex, gains)
                    x = point.x
                    y = point.y
                }
            )
            for (j in lowerIndex until upperIndex) {
                val point = getPointForIndex(j, gains)
                path.elements.add(
                    LineTo().apply {
                        x = point.x
                        y = point.y
                    }
                )
            }
        }
    }

  private fun calculateGains(): List<Double> {
    return (0 until resolution).map { calculateGain(it) }
  }

  private fun calculateGain(index: Int): Double {
    val freq = freqAtIndex(index)
      val gainL = if (isLowCut) calculateLowCut(freq)
            else 0.0
        val gain1 = if (isPeak1) calculatePeak(freq, freq1, gain1, q1)
            else calculateLowShelf(freq, freq1, gain1, q1)
        val gain2 = calculatePeak(freq, freq2, gain2, q2)
        val gain3 = if (isPeak3) calculatePeak(freq, freq3, gain3, q3)
            else calculateHighShelf(freq, freq3, gain3, q3)
        val gains = gainL + gain1 + gain2 + gain3
        // Normalise the summed dB response (±24 dB) into 0..1
        val result = 0.5 + (gains / 48)
      // Clamps the value so that sums beyond ±24 dB stay inside the widget: +12 dB gives 0.75,
      // while +30 dB gives 1.125 and is clamped to 1.
      return if(result > 1) 1.0 else if (result < 0 ) 0.0 else result
  }

    private fun freqAtIndex(index: Int): Double {
        // Index 0 maps to 20 Hz and index resolution-1 to 20 kHz, evenly spaced in log10.
        return  10.0.pow(log10(20.0) + index * (log10(20000.0) - log10(20.0)) / (resolution-1.0))
    }

    private fun calculateLowCut(freq: Double): Double {
        // A Butterworth-style magnitude-squared high-pass: at freq equal to lowFreq the result is
        // 10·log10(1/2) ≈ -3 dB, and the slope steepens as lowdB rises.
        return 10 * log10(1 / (1 + (lowFreq/freq).pow(2*lowdB)))
    }

    private fun calculateLowShelf(freq: Double, maxFreq: Double, gain: Double, Q: Double): Double {
        // Converts Q into a slope order: Q 3.5 gives about 20.1 and Q 7.8 gives about 45, so a
        // higher Q makes the shelf transition sharper.
        val order = (2.0/ ln(2.0))*(1.0/ sinh(1.0/(2*Q)))
        // Mixes the boosted power ratio below maxFreq with unity above it. Far below, this tends
        // to the full gain, far above to 0 dB, and at maxFreq it gives the average of the two
        // ratios.
        val y = 10.0.pow(gain/10.0)/(1 + (freq/maxFreq)
            .pow(2*order))+ 1/(1 + (maxFreq/freq)
            .pow(2*order))
        return 10 * log10(y)
    }
    private fun calculatePeak(freq: Double, maxFreq: Double, gain: Double, Q: Double): Double {
        return if(gain > 0)
        {
            // At freq equal to maxFreq the fraction's denominator is 1, so the result is exactly
            // the gain in dB. The fraction falls off on either side with bandwidth maxFreq/Q.
            10*log10(1+(10.0.pow(gain/10.0)-1)/(1+((freq*freq - maxFreq*maxFreq)/(freq*(maxFreq/Q))).pow(2)))
        }
        else {
            // Cuts mirror the boost shape by inverting its power ratio, so -6 dB is the exact
            // negative of +6 dB. A zero gain gives 0 dB in either branch.
            val dbgain = -1 * gain
            10*log10(1/(1+(10.0.pow(dbgain/10.0)-1)/(1+((freq*freq - maxFreq*maxFreq)/(freq*(maxFreq/Q))).pow(2))))
        }
    }
    private fun calculateHighShelf(freq: Double, maxFreq: Double, gain: Double, Q: Double): Double {
        val order = (2.0 / ln(2.0)) * (1 / sinh(1 / (2 * Q)))
        // The mirror image of the low shelf: unity below maxFreq and the gain's power ratio above
        // it.
        val y = (1 / (1 + (freq / maxFreq).pow(2 * order)))+ (1 * 10.0.pow(gain / 10.0)) / (1 + (maxFreq / freq).pow(2 * order))

        return 10 * log10(y)
    }
  private fun indexAtFreq(freq: Double): Int {
    // The inverse of freqAtIndex, rounded to the nearest column: 75 Hz gives 95 when resolution is
    // 500.
    return ((log10(freq)-log10(20.0))*(resolution-1.0)/(log10(20000.0)-log10(20.0))).roundToInt()
  }
}
