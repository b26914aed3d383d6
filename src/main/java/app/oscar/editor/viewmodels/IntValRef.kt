/*
 * Holds a reflective reference to the integer value property object of OscLayoutData for
 * view-model lookups.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayoutData
import javafx.beans.property.SimpleIntegerProperty
import kotlin.reflect.KProperty1

internal val intValRef: KProperty1<OscLayoutData, SimpleIntegerProperty> = OscLayoutData::intValProperty
