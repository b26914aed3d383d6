/*
 * Keeps one UDP OSC port for each active device in the selected settings profile, and rebuilds all
 * ports whenever that profile changes. Incoming packets pass through OscServerHandler into
 * didReceive, which hands each message to every registered listener and then stores it as the
 * latest message for its address. A new listener is first replayed that stored history, so views
 * that attach late still see the current state. The send method pushes each packet of a bundle to
 * every open port.
 */
package app.oscar.editor.network

import app.oscar.editor.viewmodels.SettingsModel
import com.illposed.osc.OSCBundle
import com.illposed.osc.OSCMessage
import com.illposed.osc.OSCSerializerAndParserBuilder
import com.illposed.osc.transport.NetworkProtocol
import com.illposed.osc.transport.OSCPortInOut
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import tornadofx.ViewModel
import tornadofx.onChange

class OscManager : ViewModel() {
    private val settingsModel : SettingsModel by inject()
    private val oscPorts = ArrayList<OSCPortInOut>()

    // Views add and remove listeners on the FX thread while the network thread iterates them.
    private val onIncomingOscMessageListeners = CopyOnWriteArraySet<((OSCMessage) -> Unit)>()
    /**
     * Holds the latest message for each OSC address. A newer message on the same address replaces
     * the older one, so the replay in addListener gives one message per address.
     */
    private val messageHistory = ConcurrentHashMap<String, OSCMessage>()

    init {
        settingsModel.selectedOscProfile.onChange {
            updateServers()
        }
        updateServers()
    }

    fun addListener(listener: ((OSCMessage) -> Unit)){
        onIncomingOscMessageListeners.add(listener)
        // send listener all currently known messages
        messageHistory.forEach {
            listener(it.value)
        }
    }

    fun removeListener(listener: ((OSCMessage) -> Unit)){
        onIncomingOscMessageListeners.remove(listener)
    }

    fun send(bundle: OSCBundle){
        try {
            // Any exception from a port ends both loops, so the remaining packets and ports are
            // skipped for this bundle.
            for (packet in bundle.packets){
                oscPorts.forEach { it.send(packet) }
            }
        } catch (e: Exception){
            // send failures are ignored
        }
    }

    private fun didReceive(messages: List<OSCMessage>){
        messages.forEach { msg ->
            onIncomingOscMessageListeners.forEach {
                it(msg)
            }
            // History is written only after the listeners run, so it is always one step behind the
            // listeners for this message.
            messageHistory[msg.address] = msg
        }
    }

    private fun updateServers(){
        // Closing and clearing first means that a profile with no active devices, or no selected
        // profile, leaves no open ports.
        oscPorts.forEach { it.close() }
        oscPorts.clear()

        settingsModel.selectedOscProfile.value?.oscDevices?.forEach {
            if (!it.active) return@forEach

            val socketOut = InetSocketAddress(InetAddress.getByName(it.ip), it.portOut)
            val socketIn = InetSocketAddress(GetIpAddress(), it.portIn)

            val oscPort = OSCPortInOut(
                OSCSerializerAndParserBuilder(),
                listOf(OscServerHandler(this::didReceive)), socketIn, socketOut, NetworkProtocol.UDP)

            oscPort.startListening()
            oscPorts.add(oscPort)
        }
    }

    companion object {
        fun GetIpAddress(): String {
            var address = "0.0.0.0"

            NetworkInterface.networkInterfaces()
                .filter { !it.isLoopback }
                .forEach { netface ->
                    netface.inetAddresses()
                        .filter { it is Inet4Address }
                        .filter { !it.isLoopbackAddress }
                        .findFirst()
                        .ifPresent { address = it.hostAddress }
                }

            return address
        }
    }
}
