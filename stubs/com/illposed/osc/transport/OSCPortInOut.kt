package com.illposed.osc.transport

import com.illposed.osc.OSCPacket
import com.illposed.osc.OSCPacketListener
import com.illposed.osc.OSCSerializerAndParserBuilder
import java.net.InetSocketAddress
import java.net.SocketAddress

/**
 * Stand-in for OSCPortInOut, which javaosc-core 0.8 lacks: one port that listens on [local] and
 * sends to [remote]. Listening is handed to 0.8's OSCPortIn. Its transport reads and writes through
 * one shared buffer, so sending through it while it listens would corrupt incoming packets;
 * packets go out through a transport of their own instead, an OSCPortOut on the same local
 * address with a free port.
 */
class OSCPortInOut(
    serializerAndParserBuilder: OSCSerializerAndParserBuilder,
    packetListeners: List<OSCPacketListener>,
    local: SocketAddress,
    remote: SocketAddress,
    protocol: NetworkProtocol
) {
    private val portIn = OSCPortIn(serializerAndParserBuilder, packetListeners, local, remote, protocol)
    private val portOut = OSCPortOut(serializerAndParserBuilder, remote,
        InetSocketAddress((local as InetSocketAddress).address, 0), protocol)

    fun startListening() = portIn.startListening()

    /**
     * Synchronized, since the out transport also serializes every packet into one buffer.
     */
    @Synchronized
    fun send(packet: OSCPacket) = portOut.send(packet)

    fun close() {
        portIn.close()
        portOut.close()
    }
}
