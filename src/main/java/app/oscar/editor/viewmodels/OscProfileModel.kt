package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscDevice
import app.oscar.editor.database.models.OscProfile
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
     * commit().
     */
    val name = bind(OscProfile::nameProperty, autocommit = true)
    val ssid = bind(OscProfile::ssidProperty, autocommit = true)
    /**
     * The cast lets the UI use the binding as a plain OscDevice list.
     */
    val oscDevices = bind(OscProfile::oscDevices, autocommit = true) as ObservableList<OscDevice>
}
