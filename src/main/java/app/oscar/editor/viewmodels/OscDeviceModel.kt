package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscDevice
import javafx.beans.property.Property
import tornadofx.ItemViewModel

class OscDeviceModel(device: OscDevice) : ItemViewModel<OscDevice>(device) {
    val name = bind(OscDevice::nameProperty)
    val active = bind(OscDevice::activeProperty)
    /**
     * The cast is unchecked because of erasure, so a non-Int value fails only when read.
     */
    @Suppress("UNCHECKED_CAST")
    val portIn = bind(OscDevice::portInProperty) as Property<Int>
    val portOut: Property<Int> = bind(OscDevice::portOut)
    val ip = bind(OscDevice::ipProperty)
}
