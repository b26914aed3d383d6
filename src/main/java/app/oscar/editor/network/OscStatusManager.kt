/*
 * Records when OSC messages last went in and out so a status icon can reflect traffic. Assigning
 * any of the four last-message strings stamps the current time into the matching in or out
 * timestamp. That refreshes the icon and schedules a coroutine that clears the stamp back to 0
 * once traffic pauses.
 */
package app.oscar.editor.network

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OscStatusManager : CoroutineScope by GlobalScope {

    fun close() {
    }

	private var isDestroying = false

	fun stop() {
	}

	enum class STATUS(val value: Int) {
		NONE(0),
		IN(1),
		OUT(2),
		INOUT(3)
	}
	private var notificationStatus: STATUS = STATUS.NONE

	fun updateStatusIcon() {
	}

	private val _lastInTime = AtomicLong(0)
	private val _lastOutTime = AtomicLong(0)

	// Set to the time of the last incoming message; reset to 0 shortly after traffic stops
	private var lastInTime: Long
		get() = _lastInTime.get()
		set(newVal) {
			// Skips the icon refresh and the extra timer when a second message lands in the same
			// millisecond.
			if (newVal == lastInTime) return
			_lastInTime.set(newVal)
			updateStatusIcon()
			// Only a nonzero stamp starts a timer, so the reset to 0 ends the cycle.
			if (newVal != 0.toLong()) {
				launch {
					delay(200)
					// Example: a stamp at 1000 checked near 1200 gives 200, which is over 50, so
					// it clears. A newer stamp at 1180 gives 20 and stays until its own timer
					// runs.
					if (System.currentTimeMillis() - lastInTime > 50) {
						lastInTime = 0.toLong()
					}
				}
			}
		}

	// Set to the time of the last outgoing message; reset to 0 shortly after traffic stops
	private var lastOutTime: Long
		get() = _lastOutTime.get()
		set(newVal) {
			if (newVal == lastOutTime) return
			_lastOutTime.set(newVal)
			updateStatusIcon()
			if (newVal != 0.toLong()) {
				launch {
					delay(200)
					if (System.currentTimeMillis() - lastOutTime > 50) {
						lastOutTime = 0.toLong()
					}
				}
			}
		}


	var lastLeftOut: String = ""
	set(newVal) {
		field = newVal
		lastOutTime = System.currentTimeMillis()
	}
	var lastLeftIn: String = ""
	set(newVal) {
		field = newVal
		lastInTime = System.currentTimeMillis()
	}
	var lastRightOut: String = ""
	set(newVal) {
		field = newVal
		lastOutTime = System.currentTimeMillis()
	}
	var lastRightIn: String = ""
	set(newVal) {
		field = newVal
		lastInTime = System.currentTimeMillis()
	}

}
