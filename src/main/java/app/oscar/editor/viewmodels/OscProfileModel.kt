package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscDevice
import app.oscar.editor.database.models.OscProfile
import javafx.beans.property.Property
import javafx.collections.ObservableList
import tornadofx.ItemViewModel

/**
 * View model that lets the UI modify the values of a [OscProfile] item.
 *
 * @constructor Create empty Osc profile model
 */
class OscProfileModel : ItemViewModel<OscProfile>() {
    /**
     * With autocommit, each edit is written straight into the bound OscProfile without calling
     * commit(). The producer is cast to a String property: bind(OscProfile::nameProperty) would
     * match the overload for plain values through the nullable String, and hold the property
     * object itself as its value.
     */
    @Suppress("UNCHECKED_CAST")
    val name: Property<String> = bind(autocommit = true) { item?.nameProperty as Property<String>? }
    @Suppress("UNCHECKED_CAST")
    val ssid: Property<String> = bind(autocommit = true) { item?.ssidProperty as Property<String>? }
    /**
     * The cast lets the UI use the binding as a plain OscDevice list.
     */
    val oscDevices = bind(OscProfile::oscDevices, autocommit = true) as ObservableList<OscDevice>
}
