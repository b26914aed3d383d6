/*
 * References the mutable Boolean floatActive field itself, not a JavaFX property wrapper.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayoutData
import kotlin.reflect.KMutableProperty1

internal val floatActiveRef: KMutableProperty1<OscLayoutData, Boolean> = OscLayoutData::floatActive
