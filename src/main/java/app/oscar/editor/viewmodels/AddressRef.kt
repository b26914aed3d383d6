/*
 * Holds a reflective reference to the address string property of OscLayoutData for generic
 * view-model lookups.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayoutData
import javafx.beans.property.SimpleStringProperty
import kotlin.reflect.KProperty1

internal val addressRef: KProperty1<OscLayoutData, SimpleStringProperty> = OscLayoutData::addressProperty
