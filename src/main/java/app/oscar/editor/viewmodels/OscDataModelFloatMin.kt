/*
 * Reflective property reference that returns the float property floatMinProperty of an OscData
 * receiver.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscData
import kotlin.jvm.internal.PropertyReference1Impl

internal object OscDataModelFloatMin : PropertyReference1Impl(
    OscData::class.java, "floatMinProperty",
    "getFloatMinProperty()Ljavafx/beans/property/SimpleFloatProperty;", 0
) {

    /**
     * Receivers that are not OscData fail the cast.
     */
    override fun get(receiver: Any?) = (receiver as OscData).floatMinProperty

}
