/*
 * Adapts the OSC library's packet listener to a callback: each received packet is turned by unwrap
 * into a message list, and bad data is dropped.
 */
package app.oscar.editor.network

import app.oscar.editor.util.unwrap
import com.illposed.osc.OSCBadDataEvent
import com.illposed.osc.OSCMessage
import com.illposed.osc.OSCPacketEvent
import com.illposed.osc.OSCPacketListener

class OscServerHandler(private val didReceive: (List<OSCMessage>) -> Unit) : OSCPacketListener {
    override fun handlePacket(event: OSCPacketEvent) {
        didReceive(event.packet.unwrap())
    }

    override fun handleBadData(event: OSCBadDataEvent) {
    }
}
