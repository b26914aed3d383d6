package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscDevice
import javafx.beans.property.Property
import tornadofx.ItemViewModel

class OscDeviceModel(device: OscDevice) : ItemViewModel<OscDevice>(device) {
    /**
     * With autocommit, each edit is written straight into the bound OscDevice, where the settings'
     * undo history records it.
     */
    val name = bind(OscDevice::nameProperty, autocommit = true)
    val active = bind(OscDevice::activeProperty, autocommit = true)
    /**
     * The casts are unchecked because of erasure, so a non-Int value fails only when read.
     */
    @Suppress("UNCHECKED_CAST")
    val portIn = bind(OscDevice::portInProperty, autocommit = true) as Property<Int>
    /**
     * Bound to the JavaFX property like portIn, so an undo that sets it shows in the field.
     */
    @Suppress("UNCHECKED_CAST")
    val portOut = bind(OscDevice::portOutProperty, autocommit = true) as Property<Int>
    val ip = bind(OscDevice::ipProperty, autocommit = true)
}
