/*
 * Holds a reflective reference to the float value property object of OscLayoutData for view-model
 * lookups.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayoutData
import javafx.beans.property.SimpleFloatProperty
import kotlin.reflect.KProperty1

internal val floatValRef: KProperty1<OscLayoutData, SimpleFloatProperty> = OscLayoutData::floatValProperty
