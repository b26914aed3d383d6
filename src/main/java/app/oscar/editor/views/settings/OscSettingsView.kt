/*
 * Edits the OSC profiles and their devices in the settings dialog. The profile list, the selected
 * profile's device list and the device fields are chained through the SettingsModel's
 * selectedOscProfile and selectedOscDevice: the profile selection drives profileModel, whose
 * device list feeds the second list, whose selection rebuilds the device fields. Add buttons
 * append and select a new item, remove buttons drop the selected one, and listeners in init clear
 * any selection whose item has left its list.
 */
package app.oscar.editor.views.settings

import java.util.ResourceBundle

import app.oscar.editor.database.models.OscDevice
import app.oscar.editor.database.models.OscProfile
import app.oscar.editor.util.bindBidirectional
import app.oscar.editor.util.restrictToInteger
import app.oscar.editor.viewmodels.OscDeviceModel
import app.oscar.editor.viewmodels.OscProfileModel
import app.oscar.editor.viewmodels.SettingsModel

import tornadofx.Form
import tornadofx.View
import tornadofx.action
import tornadofx.button
import tornadofx.cellFormat
import tornadofx.checkbox
import tornadofx.dynamicContent
import tornadofx.enableWhen
import tornadofx.field
import tornadofx.fieldset
import tornadofx.form
import tornadofx.get
import tornadofx.hbox
import tornadofx.listview
import tornadofx.onChange
import tornadofx.spinner
import tornadofx.textfield
import tornadofx.vbox

/**
 * The SettingsModel comes through the constructor and owns the profile list and both selections
 * used below.
 */
class OscSettingsView(val settingsModel: SettingsModel): View() {
    /**
     * Follows the selected profile, which is also the active one.
     */
    private val profileModel = OscProfileModel()

    override val root: Form = form {
        // Every label is looked up in this bundle, and a missing key throws
        // MissingResourceException.
        val messages = ResourceBundle.getBundle("Messages")
        id = "settings.osc"

        fieldset(messages["settings.osc.profiles"]) {
            hbox(spacing = 8.0) {
                listview(settingsModel.oscProfiles) {
                    prefHeight = 120.0
                    // List selection and selectedOscProfile follow each other both ways, so
                    // clicking a profile also retargets profileModel.
                    selectionModel.bindBidirectional(settingsModel.selectedOscProfile)
                }
                vbox(spacing = 8.0) {
                    button(messages["settings.osc.add"]) {
                        action {
                            val profile = OscProfile()
                            settingsModel.oscProfiles.add(profile)
                            // The new profile is selected at once, so the name and SSID fields
                            // below edit it straight away.
                            settingsModel.selectedOscProfile.value = profile
                        }
                    }
                    button(messages["settings.osc.remove"]) {
                        enableWhen { settingsModel.selectedOscProfile.isNotNull }
                        // Removing the selected profile trips the oscProfiles listener in init,
                        // which then clears the selection.
                        action { settingsModel.oscProfiles.remove(settingsModel.selectedOscProfile.value) }
                    }
                }
            }
            field(messages["edit.label.name"]) {
                textfield(profileModel.name)
            }
            field(messages["settings.osc.ssid"]) {
                textfield(profileModel.ssid)
            }
        }

        fieldset(messages["settings.osc.devices"]) {
            // Devices belong to a profile, so this whole fieldset stays disabled until one is
            // selected.
            enableWhen { settingsModel.selectedOscProfile.isNotNull }

            hbox(spacing = 8.0) {
                // Lists the devices of profileModel, so switching profiles swaps this list's
                // contents.
                listview(profileModel.oscDevices) {
                    prefHeight = 120.0
                    selectionModel.bindBidirectional(settingsModel.selectedOscDevice)
                    // Devices read from the preferences sit in a list without an extractor, so the
                    // cell follows the name itself.
                    cellFormat { textProperty().bind(it.nameProperty) }
                }
                vbox(spacing = 8.0) {
                    button(messages["settings.osc.add"]) {
                        action {
                            val device = OscDevice()
                            profileModel.oscDevices.add(device)
                            // The new device is selected at once, so its fields appear below for
                            // editing.
                            settingsModel.selectedOscDevice.value = device
                        }
                    }
                    button(messages["settings.osc.remove"]) {
                        enableWhen { settingsModel.selectedOscDevice.isNotNull }
                        // The oscDevices listener in init then clears the device selection, which
                        // empties the fields below.
                        action { profileModel.oscDevices.remove(settingsModel.selectedOscDevice.value) }
                    }
                }
            }

            vbox {
                // Each selected device gets its own model and fields; no selection shows none.
                dynamicContent(settingsModel.selectedOscDevice) { device ->
                    if (device == null) return@dynamicContent
                    // The fields below bind to this model's properties rather than to the device
                    // directly.
                    val deviceModel = OscDeviceModel(device)

                    field(messages["edit.label.name"]) {
                        textfield(deviceModel.name)
                    }
                    field {
                        checkbox(messages["edit.check.active"], deviceModel.active)
                    }
                    field(messages["settings.osc.ip"]) {
                        textfield(deviceModel.ip)
                    }
                    field(messages["settings.osc.portin"]) {
                        // Ports range from 0 to 65535; the spinner starts at the device's stored
                        // port and stays bound to the model's portIn.
                        spinner(0, 65535, device.portIn, 1, true, deviceModel.portIn) {
                            restrictToInteger()
                        }
                    }
                    field(messages["settings.osc.portout"]) {
                        // Same range and binding as the input port, applied to portOut.
                        spinner(0, 65535, device.portOut, 1, true, deviceModel.portOut) {
                            restrictToInteger()
                        }
                    }
                }
            }
        }
    }

    init {
        // Binding the item makes profileModel's fields and device list follow whichever profile is
        // selected.
        profileModel.itemProperty.bind(settingsModel.selectedOscProfile)
        // A selection whose item has left its list (removed, or undone) is cleared; a new
        // profile's device list drops the device selection too.
        settingsModel.oscProfiles.onChange {
            // For example, removing the selected profile leaves it outside the list, so the
            // selection becomes null and the devices fieldset is disabled.
            if (settingsModel.selectedOscProfile.value !in it.list) settingsModel.selectedOscProfile.value = null
        }
        profileModel.oscDevices.onChange {
            // The same check for devices; a device still in the list keeps its selection.
            if (settingsModel.selectedOscDevice.value !in it.list) settingsModel.selectedOscDevice.value = null
        }
    }
}
