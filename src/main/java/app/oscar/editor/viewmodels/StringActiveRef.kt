/*
 * Holds a reflective reference to the string-active Boolean property object of OscLayoutData for
 * view-model lookups.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayoutData
import javafx.beans.property.SimpleBooleanProperty
import kotlin.reflect.KProperty1

internal val stringActiveRef: KProperty1<OscLayoutData, SimpleBooleanProperty> = OscLayoutData::stringActiveProperty
