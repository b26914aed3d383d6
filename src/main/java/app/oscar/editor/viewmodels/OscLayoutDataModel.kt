/*
 * Wraps an OscLayoutData item in a TornadoFX view model whose properties are bound to that item's
 * fields. Because each binding sets autocommit, edits go straight into the current item without a
 * separate commit call.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayoutData
import tornadofx.ItemViewModel

class OscLayoutDataModel : ItemViewModel<OscLayoutData>() {
    /**
     * The bindings follow the model's current item, so assigning a new item re-points every field
     * here at once.
     */
    val address = bind(OscLayoutData::addressProperty, autocommit = true)
    val type = bind(OscLayoutData::typeProperty, autocommit = true)
    /**
     * This exposes the value as Int so callers can bind Int-typed controls to it.
     */
    val typeTime = bind(OscLayoutData::typeTime, autocommit = true)
    val intVal = bind(OscLayoutData::intVal, autocommit = true)
    val intActive = bind(OscLayoutData::intActive, autocommit = true)
    val floatVal = bind(OscLayoutData::floatVal, autocommit = true)
    val floatActive = bind(OscLayoutData::floatActive, autocommit = true)
    val stringVal = bind(OscLayoutData::stringValProperty, autocommit = true)
    val stringActive = bind(OscLayoutData::stringActive, autocommit = true)
}
