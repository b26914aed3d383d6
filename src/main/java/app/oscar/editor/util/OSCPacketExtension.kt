/*
 * Flattens an OSC packet tree into a flat list of messages, in order.
 */
package app.oscar.editor.util

import com.illposed.osc.OSCBundle
import com.illposed.osc.OSCMessage
import com.illposed.osc.OSCPacket
import java.io.InvalidClassException

/**
 * Bundles recurse into nested bundles; any packet type other than bundle or message throws.
 */
fun OSCPacket.unwrap(): List<OSCMessage> =
    when (this) {
        is OSCBundle -> packets.flatMap { it.unwrap() }
        is OSCMessage -> listOf(this)
        else -> throw InvalidClassException("OSCPacket must either be OSCBundle or OSCMessage")
    }
