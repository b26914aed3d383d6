/*
 * Keeps the current license and exposes its tier as the observable licenseType. A license is
 * accepted only if it verifies against PUBLIC_KEY. It can come from a chosen file or from the copy
 * stored in this class's preferences node. Assigning a license writes it back to that node and
 * updates licenseType.
 */
package app.oscar.editor.database

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ResourceBundle
import java.util.prefs.Preferences as JavaPreferences

import javafx.beans.property.SimpleObjectProperty

import javax0.license3j.License
import javax0.license3j.io.IOFormat
import javax0.license3j.io.LicenseReader
import javax0.license3j.io.LicenseWriter

import tornadofx.ViewModel
import tornadofx.get

class LicenseManager: ViewModel() {

    companion object {
        private const val FEATURE_EMAIL = "email"
        private const val FEATURE_TYPE = "type"
        private const val LICENSE_DATA = "licenseData"

        // DER-encoded RSA public key used to verify licenses
        private val PUBLIC_KEY: ByteArray = listOf<Int>(
            // PUBLIC_KEY_BYTES
        ).map { it.toByte() }.toByteArray()
    }

    private val prefs = JavaPreferences.userNodeForPackage(LicenseManager::class.java).node(LicenseManager::class.java.simpleName)

    val licenseType = SimpleObjectProperty(LICENSE.STANDARD)

    /**
     * Each assignment writes the license back to preferences, so loading the stored copy also
     * rewrites it.
     */
    private var license: License? = null
        set(newVal) {
            field = newVal
            val baos = ByteArrayOutputStream()
            val licenseWriter = LicenseWriter(baos)
            licenseWriter.write(newVal, IOFormat.STRING);
            prefs.putByteArray(LICENSE_DATA, baos.toByteArray())

            // If the type feature is missing or unknown, byInt falls back to STANDARD.
            licenseType.set(LICENSE.byInt(newVal?.features?.get(FEATURE_TYPE)?.int))
        }

    /**
     * Any read or parse error is printed and returns false, as does a failed signature check. In
     * both cases the current license stays as it was.
     */
    fun loadLicense(file: File? = null): Boolean {
        try {
            if (file != null) {
                val reader = LicenseReader(file)
                val license = reader.read(IOFormat.STRING)
                if (license.isOK(PUBLIC_KEY)) {
                    this.license = license
                    return true
                }
            } else {

                val data = prefs.getByteArray(LICENSE_DATA, ByteArray(0))
                val reader = LicenseReader(ByteArrayInputStream(data))
                val license = reader.read(IOFormat.STRING)
                if (license.isOK(PUBLIC_KEY)) {
                    this.license = license
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * This block comes after prefs and licenseType, so both are set up before the setter runs.
     */
    init {
        loadLicense()
    }

    val licenseUser get() = this.license?.get(FEATURE_EMAIL)?.valueString()

    enum class LICENSE(val value: Int) {
        STANDARD(0), PRO(1);

        val translation: String get() {
            val licName = when(this) {
                STANDARD -> "STANDARD"
                PRO -> "PRO"
            }
            val messages = ResourceBundle.getBundle("Messages")
            return String.format(messages["about.license"], licName)
        }

        companion object {

            /**
             * For example, byInt(1) returns PRO, and byInt(null) or byInt(7) returns STANDARD.
             */
            fun byInt(value: Int?): LICENSE {
                return values().firstOrNull {
                    it.value == value
                } ?: STANDARD
            }
        }
    }
}
