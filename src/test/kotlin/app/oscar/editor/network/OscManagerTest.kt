/*
 * Tests OscManager against real UDP sockets. Selecting a profile in a SettingsModel makes the
 * manager bind ports for that profile's active devices and send bundles to a javaosc listener on
 * loopback, and clearing the selection lets those ports go again. The second test reaches the
 * private didReceive through Kotlin reflection and feeds it packets through an OscServerHandler.
 * It then checks that listeners present at that time get every message, while a listener added
 * later is given only the newest message per address.
 */
package app.oscar.editor.network

import app.oscar.editor.Fx
import app.oscar.editor.database.models.OscDevice
import app.oscar.editor.database.models.OscProfile
import app.oscar.editor.database.models.Settings
import app.oscar.editor.viewmodels.SettingsModel
import com.illposed.osc.OSCBundle
import com.illposed.osc.OSCMessage
import com.illposed.osc.OSCPacketEvent
import com.illposed.osc.OSCSerializerAndParserBuilder
import com.illposed.osc.transport.OSCPortIn
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.prefs.Preferences
import kotlin.reflect.full.declaredFunctions
import kotlin.reflect.jvm.isAccessible
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import tornadofx.Scope
import tornadofx.find
import tornadofx.set

class OscManagerTest {
    @BeforeEach
    fun noStoredProfiles() {
        Fx.settle()
        // Clearing the stored Settings node before each test means a SettingsModel built here
        // finds no profiles saved by an earlier run.
        Preferences.userNodeForPackage(Settings::class.java).node(Settings::class.java.simpleName).clear()
    }

    /**
     * Binding port 0 lets the OS pick an unused UDP port, but the socket is closed at once, so the
     * number is only known to be free at the moment it is read.
     */
    private fun freePort() = DatagramSocket(0).use { it.localPort }

    /** Whether nothing listens on [port] at the address OscManager binds its ports to. */
    private fun isFree(port: Int) =
        runCatching { DatagramSocket(InetSocketAddress(OscManager.GetIpAddress(), port)).close() }.isSuccess

    /**
     * A new Scope holding the settings is made on each call, so find builds a separate OscManager
     * for each test instead of reusing one from another scope.
     */
    private fun oscManager(settings: SettingsModel) = find<OscManager>(Scope().apply { set(settings) })

    @Test
    fun `the active profile gets a port per active device, sending to its IP and port out`() {
        val received = LinkedBlockingQueue<OSCMessage>()
        // outPort is where the peer listens, inPort belongs to the active device, and idlePort
        // belongs to the inactive one.
        val (outPort, inPort, idlePort) = List(3) { freePort() }
        // The handler's lambda gets a collection of messages, as addAll shows, so every message in
        // a received packet lands in the queue.
        val peer = OSCPortIn(OSCSerializerAndParserBuilder(), listOf(OscServerHandler { received.addAll(it) }),
            InetSocketAddress(InetAddress.getLoopbackAddress(), outPort))
        peer.startListening()
        val profile = OscProfile()
        profile.oscDevices += OscDevice().apply { portIn = inPort; portOut = outPort }
        // Because this device has active set to false, its port must stay unbound after the
        // profile is selected.
        profile.oscDevices += OscDevice().apply { portIn = idlePort; active = false }
        val settings = SettingsModel(false).apply { oscProfiles += profile }
        val osc = oscManager(settings)

        // The isFree checks right after this line expect the ports to be bound by the time the
        // setter returns.
        settings.selectedOscProfile.value = profile
        assertFalse(isFree(inPort))
        assertTrue(isFree(idlePort))
        osc.send(OSCBundle(listOf(OSCMessage("/fader", listOf(0.5f)))))
        // poll waits up to five seconds and returns null on timeout, so a send that never arrives
        // fails the comparison instead of hanging the test.
        assertEquals(listOf<Any>(0.5f), received.poll(5, TimeUnit.SECONDS)?.arguments)

        settings.selectedOscProfile.value = null
        // javaosc's close returns before its listening thread has let go of the port.
        Fx.waitFor(1_000) { isFree(inPort) }
        peer.close()
    }

    @Test
    fun `a packet handed to OscServerHandler reaches the listeners, a later one gets the newest per address`() {
        val osc = oscManager(SettingsModel(false))
        // didReceive is private, so it is found by name among the declared functions and made
        // accessible. single throws if there is no function by that name or if there is more than
        // one.
        val didReceive = OscManager::class.declaredFunctions.single { it.name == "didReceive" }.apply { isAccessible = true }
        val handler = OscServerHandler { didReceive.call(osc, it) }
        val early = mutableListOf<OSCMessage>()
        osc.addListener { early += it }

        // The bundle holds /a twice, first with 1 and then with 2, with /b between them carrying
        // no arguments.
        handler.handlePacket(OSCPacketEvent(this, OSCBundle(listOf(
            OSCMessage("/a", listOf(1)), OSCMessage("/b"), OSCMessage("/a", listOf(2))))))
        assertEquals(listOf("/a", "/b", "/a"), early.map { it.address })

        val late = mutableListOf<OSCMessage>()
        osc.addListener { late += it }
        // The expected replay for the late listener is /a with 2, the later of its two values, and
        // /b with an empty argument list.
        assertEquals(mapOf("/a" to listOf<Any>(2), "/b" to listOf()), late.associate { it.address to it.arguments })
    }
}
